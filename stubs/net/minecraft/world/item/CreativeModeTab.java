// Stand-in for Minecraft's CreativeModeTab: a tab whose items come from its display generator (no client draws its title or icon).
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
    private final DisplayItemsGenerator displayItemsGenerator;
    private final List<ItemStack> displayItems = new ArrayList<>();

    private CreativeModeTab(DisplayItemsGenerator displayItemsGenerator) {
        this.displayItemsGenerator = displayItemsGenerator;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Fills the tab from its generator, in the order the generator gives. */
    public void buildContents(ItemDisplayParameters parameters) {
        displayItems.clear();
        displayItemsGenerator.accept(parameters, item -> displayItems.add(new ItemStack(item)));
    }

    public List<ItemStack> getDisplayItems() {
        return displayItems;
    }

    public record ItemDisplayParameters() {
    }

    public interface Output {
        void accept(ItemLike item);
    }

    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters parameters, Output output);
    }

    public static class Builder {
        private DisplayItemsGenerator generator = (parameters, output) -> { };

        /**
         * The title is dropped in this stub; in Minecraft it becomes the tab's display name.
         */
        public Builder title(Component title) {
            return this;
        }

        /**
         * The icon supplier is dropped in this stub; Minecraft uses it to draw the tab's icon.
         */
        public Builder icon(Supplier<ItemStack> icon) {
            return this;
        }

        public Builder displayItems(DisplayItemsGenerator generator) {
            this.generator = generator;
            return this;
        }

        public CreativeModeTab build() {
            return new CreativeModeTab(generator);
        }
    }
}
