// Stand-in for Minecraft's StreamCodec: encodes and decodes a value on a buffer.
package net.minecraft.network.codec;

public interface StreamCodec<B, V> extends StreamDecoder<B, V>, StreamEncoder<B, V> {
    static <B, V> StreamCodec<B, V> ofMember(StreamMemberEncoder<B, V> encoder, StreamDecoder<B, V> decoder) {
        return new StreamCodec<>() {
            @Override
            public V decode(B buffer) {
                return decoder.decode(buffer);
            }

            @Override
            public void encode(B buffer, V value) {
                encoder.encode(value, buffer);
            }
        };
    }

    /** A codec for a payload with no content: writes nothing and always reads the same instance. */
    static <B, V> StreamCodec<B, V> unit(V instance) {
        // Encodes any value without checking it; Minecraft's unit codec throws when it is not the
        // instance.
        return ofMember((value, buffer) -> { }, buffer -> instance);
    }
}
