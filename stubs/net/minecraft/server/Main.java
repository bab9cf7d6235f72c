// Stand-in for the game's dedicated server start: builds the mod bus, constructs the @Mod class as FML would, posts the
// loader and server lifecycle events, loads the data-pack dimensions, ticks at 20 per second and reads console lines.
package net.minecraft.server;

import com.cobblemon.mod.common.CobblemonItems;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.command.OpenStarterScreenCommand;
import com.gitlab.srcmc.rctmod.api.RCTMod;
import com.gitlab.srcmc.rctmod.world.entities.TrainerMob;
import com.mojang.authlib.GameProfile;
import com.pokebadges.PokeBadgesItems;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import net.minecraft.world.InteractionHand;

public final class Main {
    public final MinecraftServer server;
    private ServerPlayer current;
    /** Who logged out in this run, as the game keeps their data. */
    private final Map<String, ServerPlayer> away = new HashMap<>();

    private Main(MinecraftServer server) {
        this.server = server;
    }

    public static void main(String[] args) throws Exception {
        // "client": a single-player game, the mod's client side runs too.
        if (args.length > 1 && args[1].equals("client")) FMLLoader.dist = Dist.CLIENT;
        Main main = start(Path.of(args.length > 0 ? args[0] : "run"), System.out::println);
        Thread ticker = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                synchronized (main) {
                    main.tick();
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        ticker.setDaemon(true);
        ticker.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            synchronized (main) {
                if (!main.handle(line.trim())) break;
            }
        }
        ticker.interrupt();
        synchronized (main) {
            main.stop();
        }
    }

    /** The loader's and the server's start, up to a running server. */
    public static Main start(Path folder, Consumer<String> output) throws Exception {
        FMLPaths.CONFIGDIR.set(folder.resolve("config"));
        IEventBus modBus = BusBuilder.builder().build();
        constructMod(modBus);
        FMLCommonSetupEvent setup = new FMLCommonSetupEvent();
        modBus.post(setup);
        setup.runQueuedWork();
        modBus.post(new RegisterPayloadHandlersEvent());
        if (FMLLoader.getDist() == Dist.CLIENT) modBus.post(new RegisterMenuScreensEvent());
        // Other mods' items the starter flow hands out.
        CobblemonItems.register();
        PokeBadgesItems.register();

        MinecraftServer server = new MinecraftServer(folder.resolve("world"));
        server.setOutput(output);
        ServerLifecycleHooks.setCurrentServer(server);
        NeoForge.EVENT_BUS.post(new ServerAboutToStartEvent(server));
        ResourceManager resources = new ResourceManager();
        for (ResourceLocation file : resources.listResources("dimension", id -> id.getPath().endsWith(".json")).keySet()) {
            String name = file.getPath().substring("dimension/".length(), file.getPath().length() - ".json".length());
            server.createLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath(file.getNamespace(), name)));
        }
        Commands commands = server.getCommands();
        RCTMod.registerCommands(commands.getDispatcher());
        OpenStarterScreenCommand.register(commands.getDispatcher());
        CommandBuildContext context = server.registryAccess()::lookupOrThrow;
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher(), Commands.CommandSelection.DEDICATED, context));
        AddReloadListenerEvent reload = new AddReloadListenerEvent();
        NeoForge.EVENT_BUS.post(reload);
        reload.getListeners().forEach(listener -> listener.reload(resources));
        // No ServerStartingEvent is posted before this, unlike NeoForge, which posts it between
        // ServerAboutToStartEvent and ServerStartedEvent.
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        output.accept("Done: the server runs in " + folder.toAbsolutePath());
        return new Main(server);
    }

    /** Finds the class marked @Mod next to META-INF/neoforge.mods.toml and constructs it with the mod bus. */
    private static void constructMod(IEventBus modBus) throws Exception {
        Path root = Path.of(Main.class.getClassLoader().getResource("META-INF/neoforge.mods.toml").toURI()).getParent().getParent();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                String name = root.relativize(file).toString().replace('/', '.').replace('\\', '.').replace(".class", "");
                Class<?> type = Class.forName(name, false, Main.class.getClassLoader());
                if (type.isAnnotationPresent(Mod.class)) {
                    type.getConstructor(IEventBus.class).newInstance(modBus);
                }
            }
        }
    }

    public void tick() {
        server.tickServer();
        // Only the Post tick events are posted here, and after the whole server tick; NeoForge
        // also posts ServerTickEvent.Pre and PlayerTickEvent.Pre before the game's tick work.
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
        }
    }

    /** Handles one console line; false on "stop". */
    public boolean handle(String line) {
        String[] words = line.split("\\s+");
        try {
            switch (words[0]) {
                case "" -> { }
                case "stop" -> {
                    return false;
                }
                case "login" -> login(words[1]);
                case "logout" -> logout(words.length > 1 ? player(words[1]) : current);
                case "player" -> current = PacketDistributor.localPlayer = player(words[1]);
                case "op" -> {
                    server.getPlayerList().op(player(words[1]).getGameProfile());
                    server.print(words[1] + " is now an operator");
                }
                case "move" -> move(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]),
                        words.length > 4 ? words[4] : null);
                case "click" -> clickBlock(pos(words));
                case "interact" -> interactNearest();
                case "die" -> die();
                case "battle" -> battle(words.length > 1 ? words[1] : "");
                case "break" -> {
                    if (post(new BlockEvent.BreakEvent(current), "Break")) current.level().setBlock(pos(words), Blocks.AIR.defaultBlockState(), 3);
                }
                case "attack" -> attack();
                case "hurt" -> post(new LivingIncomingDamageEvent(current), "Damage " + Float.parseFloat(words[1]));
                case "inventory" -> server.print(current.getInventory().items.stream().filter(stack -> !stack.isEmpty()).toList().toString());
                case "screen" -> printScreen();
                case "press" -> {
                    var screen = Minecraft.getInstance().screen;
                    var button = screen.children().get(Integer.parseInt(words[1]) - 1);
                    screen.mouseClicked(button.getX(), button.getY(), 0);
                }
                default -> {
                    if (line.startsWith("/")) {
                        if (current == null) server.print("No player: use login <name> first");
                        else server.getCommands().performPrefixedCommand(current.createCommandSourceStack(), line);
                    } else {
                        server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line);
                    }
                }
            }
        } catch (RuntimeException e) {
            server.print("Error: " + e);
        }
        return true;
    }

    private ServerPlayer player(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) throw new IllegalArgumentException("No player named " + name);
        return player;
    }

    /** A player joins (as it left in this run, else new at the world spawn) and becomes the current player. */
    public ServerPlayer login(String name) {
        ServerPlayer old = server.getPlayerList().getPlayerByName(name);
        if (old != null) logout(old);
        // Only a player who left during this run comes back as they were; everyone else starts
        // fresh at spawn, whereas the game loads any player's saved data from the world folder.
        ServerPlayer player = away.remove(name);
        if (player == null) {
            player = new ServerPlayer(server, server.overworld(),
                    new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name));
            BlockPos spawn = server.overworld().getSharedSpawnPos();
            player.setPos(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5);
        }
        server.getPlayerList().placeNewPlayer(player);
        current = player;
        PacketDistributor.localPlayer = player;
        server.print(name + " (" + player.getUUID() + ") joined the game");
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(server.getPlayerList()));
        return player;
    }

    public void logout(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        server.getPlayerList().remove(player);
        away.put(player.getGameProfile().getName(), player);
        server.print(player.getGameProfile().getName() + " left the game");
        if (player == current) current = null;
    }

    /** The current player walks to a position (in another dimension if named) and steps on the block below. */
    private void move(double x, double y, double z, String dimension) {
        ServerLevel level = dimension == null ? current.serverLevel()
                : server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(dimension)));
        if (level == null) throw new IllegalArgumentException("No dimension " + dimension);
        current.teleportTo(level, x, y, z, current.getYRot(), current.getXRot());
        BlockPos below = current.blockPosition().below();
        BlockState state = current.serverLevel().getBlockState(below);
        server.print(current.getGameProfile().getName() + " stands on " + state + " at " + below);
        state.getBlock().stepOn(current.serverLevel(), below, state, current);
    }

    /** The current player right-clicks a block with the main hand. */
    private void clickBlock(BlockPos pos) {
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(current, InteractionHand.MAIN_HAND, pos);
        NeoForge.EVENT_BUS.post(event);
        server.print(event.isCanceled() ? "Refused" : "Used " + current.serverLevel().getBlockState(pos));
    }

    private static BlockPos pos(String[] words) {
        return new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
    }

    /** Posts a game event and prints whether the mod let it pass. */
    private <E extends Event & ICancellableEvent> boolean post(E event, String what) {
        boolean passed = !NeoForge.EVENT_BUS.post(event).isCanceled();
        server.print(what + (passed ? ": allowed" : ": refused"));
        return passed;
    }

    /** The nearest other entity of the type within 16 blocks of the current player. */
    private <T extends Entity> T nearest(Class<T> type) {
        return current.level().getEntitiesOfClass(type, new AABB(current.position(), current.position()).inflate(16)).stream()
                .filter(entity -> entity != current)
                .min(Comparator.comparingDouble(entity -> entity.position().distanceToSqr(current.position())))
                .orElseThrow(() -> new IllegalArgumentException("No " + type.getSimpleName() + " near"));
    }

    /** The current player right-clicks the nearest other entity: main hand, then off hand. */
    private void interactNearest() {
        Entity target = nearest(Entity.class);
        for (InteractionHand hand : InteractionHand.values()) post(new PlayerInteractEvent.EntityInteract(current, hand, target), target.getName().getString() + " " + hand);
    }

    /** The current player attacks the nearest other entity, which is then hurt if living. */
    private void attack() {
        Entity target = nearest(Entity.class);
        if (post(new AttackEntityEvent(current), "Attack " + target.getName().getString()) && target instanceof LivingEntity living) {
            post(new LivingIncomingDamageEvent(living), "Damage");
        }
    }

    /** The current player battles the nearest RCT trainer; win or lose ends the battle so. */
    private void battle(String result) {
        TrainerMob trainer = nearest(TrainerMob.class);
        var battle = BattleRegistry.INSTANCE.getBattleByParticipatingPlayer(current);
        if (battle == null) battle = BattleRegistry.INSTANCE.startBattle(current, trainer);
        if (result.matches("win|lose")) BattleRegistry.INSTANCE.endBattle(battle, current, trainer, result.equals("lose"));
        server.print("Battle with " + trainer.getTrainerId() + (trainer.isInBattle() ? " runs" : " ended"));
    }

    /** The client's open screen: its title, what it draws, then its buttons numbered for press. */
    private void printScreen() {
        var screen = Minecraft.getInstance().screen;
        if (screen == null) throw new IllegalStateException("No screen open");
        GuiGraphics graphics = new GuiGraphics();
        screen.render(graphics, -1, -1, 0);
        server.print(screen.getTitle().getString() + ": " + String.join(" | ", graphics.drawn));
        for (int i = 0; i < screen.children().size(); i++) server.print("[" + (i + 1) + "] " + screen.children().get(i).getMessage().getString());
    }

    /** The current player dies: the inventory becomes drops (left out of the world if the event is cancelled), then respawns. */
    private void die() {
        List<ItemEntity> drops = new ArrayList<>();
        for (int slot = 0; slot < current.getInventory().getContainerSize(); slot++) {
            ItemStack stack = current.getInventory().getItem(slot);
            if (!stack.isEmpty()) drops.add(new ItemEntity(current.level(), current.getX(), current.getY(), current.getZ(), stack));
            current.getInventory().setItem(slot, ItemStack.EMPTY);
        }
        LivingDropsEvent dropsEvent = new LivingDropsEvent(current, drops);
        NeoForge.EVENT_BUS.post(dropsEvent);
        if (!dropsEvent.isCanceled()) {
            for (ItemEntity drop : drops) current.level().addFreshEntity(drop);
        }
        LivingExperienceDropEvent xpEvent = new LivingExperienceDropEvent(current, current.totalExperience);
        NeoForge.EVENT_BUS.post(xpEvent);
        if (!xpEvent.isCanceled()) {
            current.experienceLevel = 0;
            current.totalExperience = 0;
        }
        // Respawn moves the same player object and posts no PlayerEvent.Clone or
        // PlayerRespawnEvent, whereas the game makes a new ServerPlayer on respawn and NeoForge
        // posts both events.
        BlockPos spawn = server.overworld().getSharedSpawnPos();
        current.teleportTo(server.overworld(), spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0, 0);
        server.print(current.getGameProfile().getName() + " died and respawned; drops cancelled: " + dropsEvent.isCanceled());
    }

    public void stop() {
        // Players still online are not logged out and no ServerStoppedEvent follows, whereas the
        // game disconnects them on stop and NeoForge then posts ServerStoppedEvent.
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        server.saveAll();
        ServerLifecycleHooks.setCurrentServer(null);
        server.print("Stopped");
    }
}
