// Stand-in for Minecraft's BlockBehaviour: the base of blocks and of block states.
package net.minecraft.world.level.block.state;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.TreeMap;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;

public abstract class BlockBehaviour {
    protected BlockBehaviour(Properties properties) {
    }

    public static class Properties {
        public static Properties of() {
            return new Properties();
        }
    }

    /** A block with a set of named property values; two states are equal when block and values are. */
    public abstract static class BlockStateBase {
        private final Block block;
        private final Map<String, String> values;

        protected BlockStateBase(Block block, Map<String, String> values) {
            this.block = block;
            this.values = Collections.unmodifiableMap(new TreeMap<>(values));
        }

        public Block getBlock() {
            return block;
        }

        public boolean is(Block other) {
            return block == other;
        }

        /** The block as a registry entry; unregistered blocks have no key. */
        public Holder<Block> getBlockHolder() {
            return new Holder<>() {
                @Override
                public Optional<ResourceKey<Block>> unwrapKey() {
                    return BuiltInRegistries.BLOCK.getOptional(BuiltInRegistries.BLOCK.getKey(block))
                            .filter(found -> found == block)
                            .map(found -> ResourceKey.create(Registries.BLOCK, BuiltInRegistries.BLOCK.getKey(block)));
                }
            };
        }

        public boolean isAir() {
            return block.isAirBlock();
        }


        /** The same block with one property set, as the block state parser reads it. */
        public BlockState withPropertyValue(String name, String value) {
            // Any name and value are accepted here; Minecraft rejects properties the block does
            // not define.
            Map<String, String> copy = new TreeMap<>(values);
            copy.put(name, value);
            return new BlockState(block, copy);
        }

        // The stand-in blocks react to no use, so it always passes on.
        public ItemInteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }

        public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
            return InteractionResult.PASS;
        }

        // The real one takes a Property object; here properties are known by name.
        public int getValue(String property) {
            // A missing property reads as 0 here where Minecraft throws; a non-numeric value
            // throws NumberFormatException.
            return Integer.parseInt(values.getOrDefault(property, "0"));
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof BlockStateBase s && s.block == block && s.values.equals(values);
        }

        @Override
        public int hashCode() {
            return Objects.hash(System.identityHashCode(block), values);
        }

        @Override
        public String toString() {
            String id = String.valueOf(BuiltInRegistries.BLOCK.getKey(block));
            if (values.isEmpty()) return id;
            StringBuilder sb = new StringBuilder(id).append('[');
            values.forEach((k, v) -> sb.append(sb.charAt(sb.length() - 1) == '[' ? "" : ",").append(k).append('=').append(v));
            return sb.append(']').toString();
        }
    }
}
