// Stand-in for Minecraft's MinecraftServer: the world folder, its levels, players, commands and the tick counter.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLLoader;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;

public class MinecraftServer implements CommandSource {
    private final Path worldFolder;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final RecipeManager recipeManager = new RecipeManager();
    private final List<Component> consoleMessages = new ArrayList<>();
    private final RegistryAccess registryAccess = new RegistryAccess() {
        @Override
        public <T> HolderLookup.RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
            Registry<T> registry = BuiltInRegistries.byKey(key);
            if (registry == null) throw new IllegalStateException("Missing registry: " + key);
            return registry.asLookup();
        }
    };
    private Consumer<String> output = line -> { };
    private int tickCount;
    private long seed;

    public MinecraftServer(Path worldFolder) {
        this.worldFolder = worldFolder;
        createLevel(Level.OVERWORLD);
    }

    /** Adds a dimension; its saved data lives in data/ (overworld) or dimensions/<ns>/<path>/data/. */
    public ServerLevel createLevel(ResourceKey<Level> key) {
        Path folder = key == Level.OVERWORLD ? worldFolder : worldFolder.resolve("dimensions")
                .resolve(key.location().getNamespace()).resolve(key.location().getPath());
        return levels.computeIfAbsent(key, k -> new ServerLevel(this, k, folder.resolve("data")));
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return List.copyOf(levels.values());
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public int getTickCount() {
        return tickCount;
    }

    public long getSeed() {
        // Always 0 in this stub, since nothing sets the seed; the game returns the world's
        // generation seed.
        return seed;
    }

    public boolean isDedicatedServer() {
        return FMLLoader.getDist() == Dist.DEDICATED_SERVER;
    }

    public Path getWorldPath(LevelResource resource) {
        return worldFolder.resolve(resource.getId()).normalize();
    }

    /** One server tick: the counter and every level's clock move on. */
    public void tickServer() {
        tickCount++;
        for (ServerLevel level : getAllLevels()) level.tick();
    }

    /** Writes every level's dirty saved data. */
    public void saveAll() {
        for (ServerLevel level : getAllLevels()) level.getDataStorage().save();
    }

    public int getProfilePermissions(GameProfile profile) {
        // Every operator gets level 4 here, whereas the game gives each operator the level stored
        // in its ops list entry.
        return playerList.isOp(profile) ? 4 : 0;
    }

    public CommandSourceStack createCommandSourceStack() {
        ServerLevel overworld = overworld();
        return new CommandSourceStack(this, Vec3.atBottomCenterOf(overworld.getSharedSpawnPos()), overworld, 4,
                "Server", this, null);
    }

    /** Where console text and what players are sent go (the start prints it; tests leave it silent). */
    public void setOutput(Consumer<String> output) {
        this.output = output;
    }

    public void print(String line) {
        output.accept(line);
    }

    public List<Component> consoleMessages() {
        return consoleMessages;
    }

    @Override
    public void sendSystemMessage(Component message) {
        consoleMessages.add(message);
        print(message.getString());
    }
}
