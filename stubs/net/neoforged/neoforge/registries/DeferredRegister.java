// Stand-in for NeoForge's DeferredRegister: collects a mod's entries and puts them into the registry when it is
// registered on the mod bus (in registration order).
package net.neoforged.neoforge.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T> {
    private record Entry<T>(DeferredHolder<T, ? extends T> holder, Supplier<? extends T> supplier) {
    }

    private final ResourceKey<? extends Registry<T>> registryKey;
    final String namespace;
    private final List<Entry<T>> entries = new ArrayList<>();

    protected DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        this.registryKey = registryKey;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        return new DeferredRegister<>(registryKey, namespace);
    }

    public static Items createItems(String namespace) {
        return new Items(namespace);
    }

    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> supplier) {
        return add(new DeferredHolder<>(ResourceLocation.fromNamespaceAndPath(namespace, name)), supplier);
    }

    <I extends T, H extends DeferredHolder<T, I>> H add(H holder, Supplier<? extends I> supplier) {
        entries.add(new Entry<>(holder, supplier));
        return holder;
    }

    @SuppressWarnings("unchecked")
    public void register(IEventBus bus) {
        // The bus is ignored and each supplier runs now; NeoForge's DeferredRegister only adds a
        // listener to the bus and fills the registry later, when the registry event fires.
        Registry<T> registry = BuiltInRegistries.byKey(registryKey);
        for (Entry<T> entry : entries) {
            T value = entry.supplier().get();
            Registry.register(registry, entry.holder().getId(), value);
            ((DeferredHolder<T, T>) entry.holder()).value = value;
        }
    }

    public static class Items extends DeferredRegister<Item> {
        protected Items(String namespace) {
            super(Registries.ITEM, namespace);
        }

        @Override
        public <I extends Item> DeferredItem<I> register(String name, Supplier<? extends I> supplier) {
            return add(new DeferredItem<>(ResourceLocation.fromNamespaceAndPath(namespace, name)), supplier);
        }
    }
}
