// The host example: loads the mod as the game does (integrated game, side CLIENT), then runs console commands.
package host;

import com.mojang.authlib.GameProfile;
import com.thedrofdoctoring.bloodlines.Bloodlines;
import com.valdalix.mcaevcompat.McaEvCompat;
import de.maxhenkel.easyvillagers.EasyVillagersMod;
import de.teamlapen.vampirism.VampirismMod;
import de.teamlapen.vampirism_integrations.VampirismIntegrationsMod;
import de.teamlapen.werewolves.WerewolvesMod;
import host.mixin.MixinAgent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import net.conczin.mca.client.render.VillagerEntityMCARenderer;
import net.conczin.mca.registry.EntitiesMCA;
import net.conczin.mca.registry.ItemsMCA;
import net.conczin.mca.registry.ProfessionsMCA;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.GameTestInfo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.GameData;

public final class Host {
    /** The mod's class, by name: the stand-ins are built before the mod and do not see it. */
    private static final String MOD_CLASS = "com.valdalix.mca_vampirism_compat.McaVampirismCompat";
    private static final ResourceKey<CreativeModeTab> MCA_TAB =
            ResourceKey.create(Registries.CREATIVE_MODE_TAB, ResourceLocation.fromNamespaceAndPath("mca", "mca_tab"));

    private static MinecraftServer server;
    private static ServerPlayer player;
    private static List<BuildCreativeModeTabContentsEvent.Entry> mcaTabEntries;

    private Host() {
    }

    public static ServerPlayer player() {
        return player;
    }

    /** MCA's creative tab as the mods built it (the game keeps a tab's built entries for its screen). */
    public static List<BuildCreativeModeTabContentsEvent.Entry> mcaTabEntries() {
        return mcaTabEntries;
    }

    /** Loads the mods and starts the integrated server once; later calls return the same server. */
    public static synchronized MinecraftServer start() throws Exception {
        if (server != null) {
            return server;
        }
        // 1. The mixins are applied as classes load by the agent (host.mixin.MixinAgent, side CLIENT).
        if (ManagementFactory.getRuntimeMXBean().getInputArguments().stream().noneMatch(a -> a.startsWith("-javaagent:"))) {
            throw new IllegalStateException("Start the JVM with -javaagent:<stubs jar> so the mixins are applied");
        }
        // 2. The mods: MCA has no mod class here, its registries load with their classes.
        EntitiesMCA.bootstrap();
        ItemsMCA.bootstrap();
        ProfessionsMCA.bootstrap();
        ModList.get().add(new ModContainer("mca", "7.7.36"));
        ModLoader.loadMod(VampirismMod.class, "1.10.13", Dist.CLIENT);
        ModLoader.loadMod(WerewolvesMod.class, "2.1.0", Dist.CLIENT);
        ModLoader.loadMod(EasyVillagersMod.class, "1.1.27", Dist.CLIENT);
        ModLoader.loadMod(McaEvCompat.class, "1.0.0", Dist.CLIENT);
        ModLoader.loadMod(Bloodlines.class, "1.3.0", Dist.CLIENT);
        ModLoader.loadMod(VampirismIntegrationsMod.class, "1.10.0", Dist.CLIENT);
        Class<?> modClass = Class.forName(MOD_CLASS);
        ModLoader.loadMod(modClass, "2.3.0", Dist.CLIENT);

        // 3. The loader's mod-bus events, in the loader's order.
        GameData.postRegisterEvents();
        ModLoader.postEvent(new RegisterCapabilitiesEvent());
        ModLoader.postEvent(new RegisterPayloadHandlersEvent());
        ConfigTracker.INSTANCE.setConfigDir(Path.of("run", "config").toAbsolutePath());
        ConfigTracker.INSTANCE.loadConfigs();
        BuildCreativeModeTabContentsEvent tab = new BuildCreativeModeTabContentsEvent(new CreativeModeTab(), MCA_TAB,
                List.of(new ItemStack(ItemsMCA.BOOK_CULT_ANCIENT), new ItemStack(ItemsMCA.BABY_BOY), new ItemStack(ItemsMCA.BABY_GIRL)));
        ModLoader.postEvent(tab);
        mcaTabEntries = tab.getEntries();
        ModLoader.postEvent(new FMLClientSetupEvent());
        Minecraft client = Minecraft.getInstance();
        var renderers = client.getEntityRenderDispatcher().renderers;
        renderers.put(EntitiesMCA.MALE_VILLAGER, new VillagerEntityMCARenderer());
        renderers.put(EntitiesMCA.FEMALE_VILLAGER, new VillagerEntityMCARenderer());
        ModLoader.postEvent(new EntityRenderersEvent.AddLayers(renderers));

        // 4. The integrated server: its commands (built with its resources), its overworld, started; then the
        // player "Dev" joins and is the client's player.
        MinecraftServer started = new MinecraftServer();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(started.getCommands().getDispatcher()));
        ServerLevel overworld = new ServerLevel(started, Level.OVERWORLD);
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(started));
        UUID offlineId = UUID.nameUUIDFromBytes("OfflinePlayer:Dev".getBytes(StandardCharsets.UTF_8));
        ServerPlayer dev = new ServerPlayer(started, overworld, new GameProfile(offlineId, "Dev"), ClientInformation.createDefault());
        client.player = dev;
        client.level = overworld;
        started.getPlayerList().placeNewPlayer(dev);
        // 5. As in the game, a class that Mixin failed to transform stops the start.
        MixinAgent.rethrowFailure();
        player = dev;
        server = started;
        return server;
    }

    /** One game tick: the server, then the integrated client. */
    public static void tick() {
        server.tickServer(() -> true);
        Minecraft.getInstance().tick();
        MixinAgent.rethrowFailure();
    }

    /** The console's command source: the server itself, operator level 4, feedback printed to standard output. */
    public static CommandSourceStack consoleSource() {
        return server.createCommandSourceStack();
    }

    /**
     * Runs the mod's game tests as /test runall does: every static @GameTest method of the @GameTestHolder
     * classes, each at its own place in the overworld, the server ticking until it succeeds, fails or times out.
     * Prints one line per test and "N passed, M failed"; returns the number failed.
     */
    public static int runAllGameTests() throws Exception {
        Class<?> modClass = Class.forName(MOD_CLASS);
        List<Method> tests = ModLoader.findAnnotatedClasses(modClass, GameTestHolder.class).stream()
                .sorted()
                .map(name -> {
                    try {
                        return Class.forName(name, true, modClass.getClassLoader());
                    } catch (ClassNotFoundException e) {
                        throw new IllegalStateException(e);
                    }
                })
                .flatMap(holder -> Arrays.stream(holder.getDeclaredMethods())
                        .filter(m -> m.isAnnotationPresent(GameTest.class) && Modifier.isStatic(m.getModifiers()))
                        .sorted(Comparator.comparing(Method::getName)))
                .toList();
        int passed = 0;
        int failed = 0;
        for (int i = 0; i < tests.size(); i++) {
            Method test = tests.get(i);
            String name = test.getDeclaringClass().getSimpleName() + "." + test.getName();
            GameTestInfo info = new GameTestInfo(name, server.overworld(), new BlockPos(64 * (i + 1), 64, 64),
                    test.getAnnotation(GameTest.class).timeoutTicks());
            try {
                test.invoke(null, new GameTestHelper(info));
            } catch (InvocationTargetException e) {
                info.fail(e.getCause());
            }
            while (!info.isDone()) {
                tick();
                info.tick();
            }
            if (info.hasSucceeded()) {
                passed++;
                System.out.println("PASS " + name);
            } else {
                failed++;
                Throwable error = info.getError();
                String why = error instanceof net.minecraft.gametest.framework.GameTestAssertException
                        ? error.getMessage() : error.toString();
                System.out.println("FAIL " + name + ": " + why);
            }
        }
        System.out.println(passed + " passed, " + failed + " failed");
        return failed;
    }

    /** Stops as the integrated game does: the client leaves the world, then the server stops (logout, ServerStoppingEvent). */
    public static synchronized void stop() {
        if (server != null && server.isRunning()) {
            Minecraft.getInstance().disconnect();
            server.stopServer();
        }
    }

    /**
     * A dedicated-server-like console: each line of standard input is a command run as the operator console.
     * The host words: "tick [n]" advances the game n ticks (default 1; nothing ticks otherwise, so runs are
     * deterministic), "test runall" runs the mod's game tests, "stop" (or end of input) stops and exits.
     */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Done! Commands run as the server console; also: tick [n], test runall, stop");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.strip();
            if (line.startsWith("/")) {
                line = line.substring(1);
            }
            if (line.isEmpty()) {
                continue;
            }
            if (line.equals("stop")) {
                break;
            } else if (line.equals("test runall")) {
                runAllGameTests();
            } else if (line.equals("tick") || line.startsWith("tick ")) {
                int ticks;
                try {
                    ticks = line.equals("tick") ? 1 : Integer.parseInt(line.substring(5).strip());
                } catch (NumberFormatException e) {
                    System.out.println("Usage: tick [n]");
                    continue;
                }
                for (int i = 0; i < ticks; i++) {
                    tick();
                }
                System.out.println("Ticked " + ticks + " (server tick " + server.getTickCount() + ")");
            } else {
                server.getCommands().performPrefixedCommand(consoleSource(), line);
            }
        }
        stop();
        System.out.println("Stopped");
    }
}
