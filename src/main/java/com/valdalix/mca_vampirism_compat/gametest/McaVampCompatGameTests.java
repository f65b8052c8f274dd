/*
 * Runs in-world game tests that drive the compatibility layer between MCA villagers, Vampirism
 * factions and the optional Werewolves, Easy Villagers trader and Bloodlines mods, and asserts on
 * outcomes. Each @GameTest method builds its own entities, blocks or NBT on the empty template,
 * calls compat services or the other mods' real classes, checks results with helper assertions,
 * and ends with succeed. Tests that need an optional mod succeed at once when it is absent.
 * Werewolves, Easy Villagers, mca-ev-compat and Bloodlines classes are reached only by name
 * through reflection. Private helpers at the end build Hunter traders, set player factions and
 * bloodlines, post blood-drink events and locate fields.
 */
package com.valdalix.mca_vampirism_compat.gametest;

import com.valdalix.mca_vampirism_compat.VampiricVillagerState;
import com.valdalix.mca_vampirism_compat.capability.ModCapabilities;
import com.valdalix.mca_vampirism_compat.easyvillagers.EasyVillagersFactionMerchant;
import com.valdalix.mca_vampirism_compat.easyvillagers.EasyVillagersFactionMerchantSession;
import com.valdalix.mca_vampirism_compat.easyvillagers.McaEvCompatBridge;
import com.valdalix.mca_vampirism_compat.easyvillagers.readonly.StoredMcaFactionResolver;
import com.valdalix.mca_vampirism_compat.easyvillagers.readonly.StoredMcaVillagerInfo;
import com.valdalix.mca_vampirism_compat.faction.PlayerFaction;
import com.valdalix.mca_vampirism_compat.mixin.accessor.VillagerTradeAccessor;
import com.valdalix.mca_vampirism_compat.service.McaDefensiveVillagerService;
import com.valdalix.mca_vampirism_compat.service.McaEditorTraitSyncService;
import com.valdalix.mca_vampirism_compat.service.McaHunterAlignmentService;
import com.valdalix.mca_vampirism_compat.service.McaHunterTradeService;
import com.valdalix.mca_vampirism_compat.service.McaNativeWerewolfProtectionService;
import com.valdalix.mca_vampirism_compat.service.McaVampireFeedProtection;
import com.valdalix.mca_vampirism_compat.service.McaVampireStateService;
import com.valdalix.mca_vampirism_compat.service.McaVillageEffectBounds;
import com.valdalix.mca_vampirism_compat.service.McaWerewolfStateService;
import com.valdalix.mca_vampirism_compat.trade.McaFactionTradeService;
import com.valdalix.mca_vampirism_compat.trade.McaOfferPreparation;
import com.valdalix.mca_vampirism_compat.trade.TradeCycleEligibility;
import com.valdalix.mca_vampirism_compat.trait.McaTraitBridge;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import de.teamlapen.vampirism.api.VampirismAPI;
import de.teamlapen.vampirism.api.entity.factions.IFaction;
import de.teamlapen.vampirism.api.entity.factions.IPlayableFaction;
import de.teamlapen.vampirism.api.entity.player.skills.ISkill;
import de.teamlapen.vampirism.api.entity.player.vampire.IVampirePlayer;
import de.teamlapen.vampirism.api.event.BloodDrinkEvent;
import de.teamlapen.vampirism.blocks.HunterTableBlock;
import de.teamlapen.vampirism.core.ModBlocks;
import de.teamlapen.vampirism.core.ModEntities;
import de.teamlapen.vampirism.entity.ExtendedCreature;
import de.teamlapen.vampirism.entity.vampire.DrinkBloodContext;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Optional;
import java.util.UUID;

import net.conczin.mca.entity.EquipmentSet;
import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.entity.ai.brain.tasks.EquipmentTask;
import net.conczin.mca.entity.ai.relationship.AgeState;
import net.conczin.mca.registry.EntitiesMCA;
import net.conczin.mca.registry.ProfessionsMCA;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** Automated black-box coverage of the MCA/Vampirism/Werewolves compatibility contract. */
@GameTestHolder("mca_vamp_compat")
@PrefixGameTestTemplate(false)
public final class McaVampCompatGameTests {
    /**
     * Static container for the tests; the private constructor keeps it from being instantiated.
     */
    private McaVampCompatGameTests() {}

    public static void register(final RegisterGameTestsEvent event) {
        event.register(McaVampCompatGameTests.class);
    }

    /**
     * Looks up the literal node in the live command dispatcher. A node with a non-null command can
     * run on its own, and that is what lets the bare root and the bare village group print their
     * help.
     */
    @GameTest(template = "gametest/empty")
    public static void adminCommandRootIsRegistered(final GameTestHelper helper) {
        final CommandNode<CommandSourceStack> root = helper.getLevel().getServer().getCommands().getDispatcher()
                .getRoot().getChild("mca_vamp_compat");
        // The null check must come before getCommand. assertTrue throws on failure, so the
        // dereference on the next line never runs on a missing node.
        helper.assertTrue(root != null, "The level-2 MCA Vampirism Compat administrative command root must be registered");
        helper.assertTrue(root.getCommand() != null, "Running the administrative root with no subcommand must show its help");
        final CommandNode<CommandSourceStack> village = root.getChild("village");
        helper.assertTrue(village != null && village.getCommand() != null,
                "Running the village command group with no subcommand must show its help");
        // The server's own command source acts as the operator. execute returns the command's int
        // result, and these help handlers must return 1.
        try {
            final Commands commands = helper.getLevel().getServer().getCommands();
            helper.assertTrue(commands.getDispatcher().execute("mca_vamp_compat",
                            helper.getLevel().getServer().createCommandSourceStack()) == 1,
                    "The administrative root help command must execute successfully for an OP source");
            helper.assertTrue(commands.getDispatcher().execute("mca_vamp_compat village",
                            helper.getLevel().getServer().createCommandSourceStack()) == 1,
                    "The village help command must execute successfully for an OP source");
        } catch (final CommandSyntaxException exception) {
            // A syntax rejection ends the test as failed, and the return keeps succeed from also
            // being called.
            helper.fail("The administrative help command should not reject an OP source: " + exception.getMessage());
            return;
        }
        helper.succeed();
    }

    /**
     * Spawns a named MCA villager into the level so that the commands can find a loaded villager
     * in four ways: by quoted name, by bare single-word name, by UUID and by selector.
     */
    @GameTest(template = "gametest/empty")
    public static void adminCommandsResolveMcaVillagerDisplayNames(final GameTestHelper helper) {
        final VillagerEntityMCA villager = EntitiesMCA.FEMALE_VILLAGER.create(helper.getLevel());
        helper.assertTrue(villager != null, "MCA female villager type must create an entity");
        villager.setCustomName(Component.literal("Seleris Vale"));
        // moveTo takes absolute coordinates, so the structure-relative point is converted first.
        // addFreshEntity is what makes the villager visible to name and selector lookups.
        villager.moveTo(helper.absoluteVec(new Vec3(2.5, 2.0, 2.5)));
        helper.getLevel().addFreshEntity(villager);

        try {
            final Commands commands = helper.getLevel().getServer().getCommands();
            final CommandSourceStack source = helper.getLevel().getServer().createCommandSourceStack();
            // The quoted argument covers a two-word name containing a space. The rename below then
            // checks the unquoted single-word form against the same entity.
            helper.assertTrue(commands.getDispatcher().execute("mca_vamp_compat inspect \"Seleris Vale\"", source) == 1,
                    "inspect must resolve a loaded MCA villager by its visible name");
            helper.assertTrue(commands.getDispatcher().execute("mca_vamp_compat resync \"Seleris Vale\"", source) == 1,
                    "resync must resolve a loaded MCA villager by its visible name");
            villager.setCustomName(Component.literal("Seleris"));
            helper.assertTrue(commands.getDispatcher().execute("mca_vamp_compat inspect Seleris", source) == 1,
                    "inspect must resolve an unquoted single-word MCA display name");
            helper.assertTrue(commands.getDispatcher().execute(
                            "mca_vamp_compat inspect " + villager.getUUID(), source) == 1,
                    "inspect must continue accepting a villager UUID");
            // The selector form with limit=1 must still be accepted next to name resolution, so
            // adding name matching cannot break selector parsing.
            helper.assertTrue(commands.getDispatcher().execute(
                            "mca_vamp_compat resync @e[type=mca:female_villager,limit=1]", source) == 1,
                    "resync must continue accepting entity selectors");
        } catch (final CommandSyntaxException exception) {
            helper.fail("Administrative commands must resolve MCA display names: " + exception.getMessage());
            return;
        }
        helper.succeed();
    }

    /**
     * Passes a village box far larger than the totem box. The expected width of 2001 is the
     * inclusive block range from -1000 to 1000, that is 2000 plus one, which shows the footprint
     * is taken whole rather than cut down around the totem.
     */
    @GameTest(template = "gametest/empty")
    public static void mcaVillageEffectBoundsUseCompleteMcaFootprintAndFogMargin(final GameTestHelper helper) {
        final AABB result = McaVillageEffectBounds.fromVillageBox(
                new BoundingBox(-1000, 20, -1000, 1000, 100, 1000),
                new AABB(-10.0, 60.0, -10.0, 10.0, 120.0, 10.0),
                helper.getLevel().getMinBuildHeight(),
                helper.getLevel().getMaxBuildHeight());

        helper.assertTrue(result != null, "An MCA village box must produce an effective bounds AABB");
        helper.assertTrue(result.getXsize() == 2001.0 && result.getZsize() == 2001.0,
                "The complete MCA village footprint must not be capped around its totem");
        // The vertical range must come from the totem box (60 to 120), not from the village box
        // (20 to 100), even though the level build limits are passed in as well.
        helper.assertTrue(result.minY == 60.0 && result.maxY == 120.0,
                "MCA-derived bounds must preserve the native totem vertical limits");

        // The margin is applied to a derived box that feeds the fog area. Its expected edges at
        // -1004 and 1004 lie four blocks beyond the village limits of -1000 and 1000 on both
        // horizontal axes.
        final AABB fogArea = McaVillageEffectBounds.toArtificialFogArea(
                McaVillageEffectBounds.withHorizontalFogMargin(result, 4));
        helper.assertTrue(fogArea.minX == -1004.0 && fogArea.maxX == 1004.0
                        && fogArea.minZ == -1004.0 && fogArea.maxZ == 1004.0,
                "A four-block visual fog margin must not change the logical MCA footprint");
        helper.succeed();
    }

    /**
     * The three cases decide which totems refresh. A first argument equal to the changed village
     * (8 and 8) selects the totem even when it is no longer contained. A totem at -1 that is now
     * contained is selected. A totem tied to a different village (7) that is not contained is left
     * alone.
     */
    @GameTest(template = "gametest/empty")
    public static void mcaVillageBoundsChangesSelectOnlyAffectedTotems(final GameTestHelper helper) {
        helper.assertTrue(McaVillageEffectBounds.isAffectedByVillageChange(8, 8, false),
                "A totem formerly associated with a village must refresh after that village shrinks");
        helper.assertTrue(McaVillageEffectBounds.isAffectedByVillageChange(-1, 8, true),
                "A totem newly contained by an expanded village must refresh immediately");
        helper.assertTrue(!McaVillageEffectBounds.isAffectedByVillageChange(7, 8, false),
                "A geometry update must not refresh unrelated totems");
        helper.succeed();
    }

    /**
     * Each Vampirism station block must map to a POI that its expert profession accepts as a job
     * site. The Werewolves altar is looked up by registry id and checked only when that mod is
     * loaded.
     */
    @GameTest(template = "gametest/empty")
    public static void specialistStationsAreValidProfessionPois(final GameTestHelper helper) {
        assertSpecialistPoi(helper, ModBlocks.ALTAR_INSPIRATION.get(),
                id("vampirism", "vampire_expert"));
        assertSpecialistPoi(helper, ModBlocks.HUNTER_TABLE.get(),
                id("vampirism", "hunter_expert"));
        if (ModList.get().isLoaded("werewolves")) {
            assertSpecialistPoi(helper,
                    BuiltInRegistries.BLOCK.get(id("werewolves", "stone_altar")),
                    id("werewolves", "werewolf_expert"));
        }
        helper.succeed();
    }

    /**
     * Places a Hunter Research Table, points the villager's JOB_SITE memory at it, and then tries
     * to give the villager hunter_expert twice. Without the Hunter trait the change must be
     * refused and the memory cleared. With the trait the change must stick.
     */
    @GameTest(template = "gametest/empty")
    public static void alternateSpecialistStationRequiresMatchingMcaFaction(final GameTestHelper helper) {
        final VillagerEntityMCA villager = EntitiesMCA.MALE_VILLAGER.create(helper.getLevel());
        helper.assertTrue(villager != null, "MCA male villager type must create an entity");
        final BlockPos station = helper.absolutePos(new BlockPos(1, 1, 1));
        helper.getLevel().setBlockAndUpdate(station,
                ModBlocks.HUNTER_TABLE.get().defaultBlockState());
        villager.getBrain().setMemory(MemoryModuleType.JOB_SITE,
                GlobalPos.of(helper.getLevel().dimension(), station));
        final VillagerProfession hunterExpert = BuiltInRegistries.VILLAGER_PROFESSION.get(
                id("vampirism", "hunter_expert"));
        final VillagerData originalData = villager.getVillagerData();

        // setVillagerData is the path under test, so the assertions read back the villager's
        // current data rather than trusting the value passed in.
        villager.setVillagerData(originalData.setProfession(hunterExpert));

        helper.assertTrue(villager.getVillagerData().getProfession() != hunterExpert,
                "A non-Hunter MCA villager must not claim the Hunter Research Table profession");
        helper.assertTrue(villager.getBrain().getMemory(MemoryModuleType.JOB_SITE).isEmpty(),
                "A rejected MCA villager must release the alternative job site for an eligible villager");
        // The memory is set again because the rejected attempt cleared it. originalData is reused
        // so only the trait differs between the two attempts.
        McaTraitBridge.addHunterTrait(villager);
        villager.getBrain().setMemory(MemoryModuleType.JOB_SITE,
                GlobalPos.of(helper.getLevel().dimension(), station));
        villager.setVillagerData(originalData.setProfession(hunterExpert));
        helper.assertTrue(villager.getVillagerData().getProfession() == hunterExpert,
                "A Hunter MCA villager must acquire Hunter Expert from the Hunter Research Table");
        helper.succeed();
    }

    /**
     * Runs only when the mca-ev-compat bridge reports loaded and the Easy Villagers trader block
     * is registered. Otherwise it passes immediately, as the other trader tests do.
     */
    @GameTest(template = "gametest/empty")
    public static void realHunterTraderAcceptsOnlyItsSpecialistStation(final GameTestHelper helper) {
        if (!McaEvCompatBridge.isMcaEvCompatLoaded()
                || !BuiltInRegistries.BLOCK.containsKey(id("easy_villagers", "trader"))) {
            helper.succeed();
            return;
        }
        try {
            final BlockPos traderPos = new BlockPos(1, 1, 1);
            // false means no offer is added, since only workstation handling is tested here.
            final BlockEntity trader = createRealHunterTrader(helper, traderPos, false);
            final Player player = helper.makeMockPlayer(GameType.CREATIVE);

            // Offering the Vampire altar to a trader holding a Hunter must return CONSUME and
            // leave the workstation as AIR. The wrong station must be neither placed nor taken.
            final ItemInteractionResult rejected = invokeRealTraderWorkstationUse(
                    helper, traderPos, player,
                    new ItemStack(ModBlocks.ALTAR_INSPIRATION.get()));
            helper.assertTrue(rejected == ItemInteractionResult.CONSUME,
                    "A Hunter stored in a Trader must consume the interaction without consuming or placing the Vampire altar");
            // getWorkstation and getWorkstationProfession are public methods of the trader block
            // entity, found by name at runtime. Their return values are compared by identity
            // against the registered block and profession.
            final Method getWorkstation = trader.getClass().getMethod("getWorkstation");
            helper.assertTrue(getWorkstation.invoke(trader) == Blocks.AIR,
                    "A rejected specialist station must not replace the Trader workstation");

            // The return value of the second use is not checked. Success is judged only by the
            // workstation the block entity reports afterwards.
            invokeRealTraderWorkstationUse(helper, traderPos, player,
                    new ItemStack(ModBlocks.HUNTER_TABLE.get()));
            helper.assertTrue(getWorkstation.invoke(trader) == ModBlocks.HUNTER_TABLE.get(),
                    "A Hunter stored in a Trader must accept the Hunter Research Table");
            final Method getWorkstationProfession =
                    trader.getClass().getMethod("getWorkstationProfession");
            helper.assertTrue(getWorkstationProfession.invoke(trader) ==
                            BuiltInRegistries.VILLAGER_PROFESSION.get(
                                    id("vampirism", "hunter_expert")),
                    "The accepted Trader station must resolve to Hunter Expert through its POI");
            helper.succeed();
        } catch (final ReflectiveOperationException | RuntimeException exception) {
            // Catching RuntimeException also catches the assertion failures thrown by
            // helper.assertTrue, so a failed check inside the try is reported here through fail
            // with the exception text.
            helper.fail("Could not verify faction specialist workstation assignment in the real Trader: "
                    + exception);
        }
    }

    /**
     * Builds by hand the custom-data shape the resolver reads: a compat payload at version 2 with
     * every faction flag false, next to a stored villager tag whose Traits compound marks it as a
     * Hunter. The trait must win over the false flags, and the MCA villager id must mark the
     * snapshot as MCA.
     */
    @GameTest(template = "gametest/empty")
    public static void visualPayloadClassifiesStoredHunter(final GameTestHelper helper) {
        final CompoundTag payload = new CompoundTag();
        payload.putInt("Version", 2);
        payload.putBoolean("Vampire", false);
        payload.putBoolean("Hunter", false);
        payload.putBoolean("Werewolf", false);
        payload.put("State", new CompoundTag());

        final CompoundTag villager = new CompoundTag();
        villager.putString("id", "mca:male_villager");
        final CompoundTag traits = new CompoundTag();
        traits.putBoolean("vampirism_mca_compat:hunter", true);
        villager.put("Traits", traits);

        final CompoundTag root = new CompoundTag();
        root.put("mca_vamp_compat_state", payload);
        root.put("villager", villager);
        final ItemStack visualStack = new ItemStack(Items.VILLAGER_SPAWN_EGG);
        // CustomData.of wraps the root tag as the stack's custom-data component, which
        // resolveFactionSnapshot reads.
        visualStack.set(DataComponents.CUSTOM_DATA, CustomData.of(root));

        final StoredMcaFactionResolver.StoredFactionSnapshot faction =
                StoredMcaFactionResolver.resolveFactionSnapshot(visualStack);
        helper.assertTrue(faction.isMca(), "Visual payload must identify an MCA villager");
        helper.assertTrue(faction.isHunter(),
                "A v2 false flag must not hide the canonical Hunter trait");
        helper.assertTrue(!faction.isVampire(), "Hunter payload must not become vampire");
        helper.assertTrue(!faction.isWerewolf(), "Hunter payload must not become werewolf");
        helper.succeed();
    }

    /**
     * Uses mca-ev-compat's own CompatLogic to build the trader stack from a really saved villager,
     * then lays the all-false version 2 payload over it. The Hunter trait therefore has to be
     * recovered from the saved villager data.
     */
    @GameTest(template = "gametest/empty")
    public static void realMcaEvTraderVisualSnapshotPreservesHunterTrait(
            final GameTestHelper helper) {
        if (!McaEvCompatBridge.isMcaEvCompatLoaded()
                || !BuiltInRegistries.BLOCK.containsKey(id("easy_villagers", "trader"))) {
            helper.succeed();
            return;
        }
        try {
            final VillagerEntityMCA villager = EntitiesMCA.MALE_VILLAGER.create(helper.getLevel());
            helper.assertTrue(villager != null, "MCA male villager type must create an entity");
            McaTraitBridge.addHunterTrait(villager);
            final CompoundTag villagerData = new CompoundTag();
            // saveWithoutId leaves out the entity type id, so the id is written back by hand
            // before the stack is built.
            villager.saveWithoutId(villagerData);
            villagerData.putString("id", "mca:male_villager");

            // CompatLogic is looked up by name, and its static createMcaVillagerStack is invoked
            // with a null receiver; the second argument is an empty tag.
            final Class<?> compatLogic = Class.forName("com.valdalix.mcaevcompat.CompatLogic");
            final Method createStack = compatLogic.getMethod(
                    "createMcaVillagerStack", CompoundTag.class, CompoundTag.class);
            final ItemStack visualStack =
                    (ItemStack) createStack.invoke(null, villagerData, new CompoundTag());
            helper.assertTrue(!visualStack.isEmpty(),
                    "mca-ev-compat must create a real 1.21.1 villager stack");
            addLegacyFalseFactionPayload(visualStack);

            final BlockPos traderPos = new BlockPos(1, 1, 1);
            final Block trader = BuiltInRegistries.BLOCK.get(
                    id("easy_villagers", "trader"));
            helper.setBlock(traderPos, trader);
            final BlockEntity blockEntity = helper.getBlockEntity(traderPos);
            final Method setVillager =
                    blockEntity.getClass().getMethod("setVillager", ItemStack.class);
            setVillager.invoke(blockEntity, visualStack);

            // resolve reads straight from the block entity. stackSource names which stored form
            // was used, and the test requires the MCA_EV_VISUAL snapshot.
            final StoredMcaVillagerInfo info = StoredMcaFactionResolver.resolve(blockEntity);
            helper.assertTrue(info.resolved(), "The real Trader block must expose its stored villager");
            helper.assertTrue("MCA_EV_VISUAL".equals(info.stackSource()),
                    "Faction classification must use mca-ev-compat's visual snapshot");
            helper.assertTrue(info.isHunter(),
                    "The canonical Hunter trait must survive the sanitized Trader entity and v2 false payload");
            helper.assertTrue(!info.isVampire(),
                    "The Hunter Trader must not be classified as Vampire");
            helper.assertTrue(!info.isWerewolf(),
                    "The Hunter Trader must not be classified as Werewolf");
            helper.succeed();
        } catch (final ReflectiveOperationException exception) {
            // Only reflection errors are caught here, so assertion failures reach the framework
            // directly instead of through fail.
            helper.fail("Could not exercise the real Easy Villagers Trader integration: " + exception);
        }
    }

    /**
     * Has two parts. First, a Vampire opening the stored Hunter through the block's real openGUI
     * must be refused. Second, a Hunter trading through the wrapper merchant must see the discount
     * and lock Cycle Trades after one trade, and that lock must survive into a new session.
     */
    @GameTest(template = "gametest/empty")
    public static void realHunterTraderBlocksVampireAndDiscountsHunter(final GameTestHelper helper) {
        if (!McaEvCompatBridge.isMcaEvCompatLoaded()
                || !BuiltInRegistries.BLOCK.containsKey(id("easy_villagers", "trader"))) {
            helper.succeed();
            return;
        }
        try {
            // true adds one offer of 20 emeralds for bread to the stored villager.
            final BlockEntity trader =
                    createRealHunterTrader(helper, new BlockPos(1, 1, 1), true);
            final Player vampire = helper.makeMockPlayer(GameType.CREATIVE);
            setPlayerFaction(vampire, id("vampirism", "vampire"));

            // openGUI returns true when it handled the click. The player's open menu must still be
            // its own inventory menu afterwards, meaning no merchant menu was opened.
            final boolean vampireInteractionHandled =
                    invokeRealTraderBlockOpenGui(helper, trader, vampire, new BlockPos(1, 1, 1));
            helper.assertTrue(vampireInteractionHandled,
                    "The real TraderBlock.openGUI hook must consume a blocked Vampire interaction");
            helper.assertTrue(vampire.containerMenu == vampire.inventoryMenu,
                    "A Vampire must not receive a trading menu from a stored Hunter");

            // A ServerPlayer is built for the Hunter side. No Vampirism faction is set on it; the
            // session receives PlayerFaction.HUNTER directly.
            final ServerPlayer hunter = new ServerPlayer(helper.getLevel().getServer(),
                    helper.getLevel(), new GameProfile(UUID.randomUUID(), "test-hunter-trader"),
                    ClientInformation.createDefault());
            final StoredMcaVillagerInfo info = StoredMcaFactionResolver.resolve(trader);
            final EasyVillagersFactionMerchantSession session =
                    EasyVillagersFactionMerchantSession.createForHunter(
                            hunter, info, PlayerFaction.HUNTER);
            helper.assertTrue(session.offers().size() == 1,
                    "The wrapper must expose the real stored villager offer");
            // 17 is 20 emeralds less 15 percent (20 × 0.85 = 17), so the discount must show in the
            // session's offer cost.
            helper.assertTrue(session.offers().getFirst().getCostA().getCount() == 17,
                    "The default 15% Hunter discount must reduce 20 emeralds to 17");

            helper.assertTrue(session.isCycleTradesAvailable(),
                    "A fresh stored Hunter must expose Easy Villagers' Cycle Trades action");
            // The merchant wraps the session, and the menu is built on that merchant with
            // container id 1 and the Hunter's inventory.
            final EasyVillagersFactionMerchant merchant =
                    new EasyVillagersFactionMerchant(session);
            merchant.setTradingPlayer(hunter);
            final MerchantMenu merchantMenu =
                    new MerchantMenu(1, hunter.getInventory(), merchant);
            // Selecting offer 0 and putting exactly 17 emeralds in payment slot 0 makes
            // slotsChanged fill slot 2, the result slot, only if the discounted price applies.
            merchantMenu.setSelectionHint(0);
            merchantMenu.getSlot(0).set(new ItemStack(Items.EMERALD, 17));
            merchantMenu.slotsChanged(hunter.getInventory());
            helper.assertTrue(merchantMenu.getSlot(2).hasItem(),
                    "The discounted Hunter offer must produce a trade result");

            // quickMoveStack on slot 2 performs the shift-click take that completes the trade. A
            // non-empty return means the result moved, and the offer's use count must then be 1.
            final ItemStack quickMovedTrade = merchantMenu.quickMoveStack(hunter, 2);
            helper.assertTrue(!quickMovedTrade.isEmpty(),
                    "Shift-clicking the result must complete without casting the wrapper to Entity");
            helper.assertTrue(session.offers().getFirst().getUses() == 1,
                    "The completed wrapper trade must update the real stored offer");
            helper.assertTrue(!session.isCycleTradesAvailable(),
                    "Cycle Trades must be disabled immediately after the first completed trade");

            // After closing, the info is resolved again from the block entity and a second session
            // is built. The checks that follow therefore read the stored state rather than the
            // first session's objects.
            session.close("GameTest completed");
            final StoredMcaVillagerInfo reopenedInfo = StoredMcaFactionResolver.resolve(trader);
            final EasyVillagersFactionMerchantSession reopenedSession =
                    EasyVillagersFactionMerchantSession.createForHunter(
                            hunter, reopenedInfo, PlayerFaction.HUNTER);
            helper.assertTrue(!reopenedSession.isCycleTradesAvailable(),
                    "Cycle Trades must remain disabled after closing and reopening the stored Trader");
            helper.assertTrue(reopenedSession.offers().getFirst().getUses() == 1,
                    "The reopened Trader must preserve the completed offer use");
            reopenedSession.close("GameTest reopened-session check completed");
            helper.succeed();
        } catch (final ReflectiveOperationException | RuntimeException exception) {
            helper.fail("Could not exercise the real Hunter Trader policy: " + exception);
        }
    }

    @GameTest(template = "gametest/empty")
    public static void realMcaDirectTradeEntryBlocksVampireForHunter(final GameTestHelper helper) {
        final VillagerEntityMCA villager = EntitiesMCA.MALE_VILLAGER.create(helper.getLevel());
        helper.assertTrue(villager != null, "MCA male villager type must create an entity");
        McaTraitBridge.addHunterTrait(villager);
        // One offer of 20 emeralds is added so the villager has something to trade. The
        // classification is asserted first so that a later failure cannot come from the villager
        // not being seen as a Hunter.
        villager.getOffers().add(new MerchantOffer(new ItemCost(Items.EMERALD, 20),
                new ItemStack(Items.BREAD), 12, 1, 0.05F));
        helper.assertTrue(McaHunterTradeService.isHunterTradeVillager(villager),
                "The live MCA villager must be classified as a Hunter before trading");
        // The trade start is reached directly through the accessor interface rather than through a
        // player interaction. The Vampire's menu must stay its inventory menu afterwards.
        final Player vampire = helper.makeMockPlayer(GameType.CREATIVE);
        setPlayerFaction(vampire, id("vampirism", "vampire"));

        ((VillagerTradeAccessor) villager).mcaVampCompat$startTrading(vampire);

        helper.assertTrue(vampire.containerMenu == vampire.inventoryMenu,
                "Vanilla Villager.startTrading must not bypass Hunter refusal for a Vampire");
        helper.succeed();
    }

    /**
     * Checks the native MCA menu path for a Hunter. The menu must use the villager's own offer
     * object, show the discount, complete one shift-click trade, and after closing leave the
     * offer's special price where it started.
     */
    @GameTest(template = "gametest/empty")
    public static void realMcaHunterShiftTradeUsesNativeOffer(final GameTestHelper helper) {
        final VillagerEntityMCA villager = EntitiesMCA.MALE_VILLAGER.create(helper.getLevel());
        helper.assertTrue(villager != null, "MCA male villager type must create an entity");
        McaTraitBridge.addHunterTrait(villager);
        final MerchantOffer offer = new MerchantOffer(new ItemCost(Items.EMERALD, 20),
                new ItemStack(Items.BREAD, 8), 12, 1, 0.05F);
        villager.getOffers().add(offer);
        // The special price is recorded before prepareNativeMcaTrade, so the final assertion can
        // show the temporary faction change was undone and nothing else moved.
        final int nativeSpecialPrice = offer.getSpecialPriceDiff();
        final ServerPlayer hunter = new ServerPlayer(helper.getLevel().getServer(), helper.getLevel(),
                new GameProfile(UUID.randomUUID(), "test-native-hunter-trade"),
                ClientInformation.createDefault());
        setPlayerFaction(hunter, id("vampirism", "hunter"));

        // The trading player is set before prepareNativeMcaTrade, which receives both player and
        // villager. The menu is then built on the villager itself, not on a wrapper.
        villager.setTradingPlayer(hunter);
        McaFactionTradeService.prepareNativeMcaTrade(hunter, villager);
        final MerchantMenu merchantMenu = new MerchantMenu(1, hunter.getInventory(), villager);

        // The identity comparison (==) proves the menu works on the persistent offer, not on a
        // copy.
        helper.assertTrue(merchantMenu.getOffers().getFirst() == offer,
                "The native MCA menu must transact with the persistent offer instance");
        helper.assertTrue(merchantMenu.getOffers().getFirst().getCostA().getCount() == 17,
                "The native Hunter menu must still apply the 15% faction discount");
        merchantMenu.setSelectionHint(0);
        merchantMenu.getSlot(0).set(new ItemStack(Items.EMERALD, 17));
        merchantMenu.slotsChanged(hunter.getInventory());
        helper.assertTrue(merchantMenu.getSlot(2).hasItem(),
                "The discounted native offer must produce a result");

        final ItemStack shifted = merchantMenu.quickMoveStack(hunter, 2);

        helper.assertTrue(!shifted.isEmpty(), "Shift-clicking a native faction trade must complete");
        // The payment of 17 must be gone from slot 0 before removed is called, because closing a
        // merchant menu returns any leftover payment to the player.
        helper.assertTrue(merchantMenu.getSlot(0).getItem().isEmpty(),
                "A completed trade must consume its exact input before the menu is closed");
        helper.assertTrue(offer.getUses() == 1, "The persistent MCA offer must receive exactly one use");
        // 8 is the bread count of the offer's result stack. countInventory sums every matching
        // stack in the main inventory.
        helper.assertTrue(countInventory(hunter, Items.BREAD) == 8,
                "Shift-clicking must grant exactly the offered stackable output");
        // removed closes the menu. An emerald count of zero afterwards shows no payment came back
        // after the completed trade.
        merchantMenu.removed(hunter);
        helper.assertTrue(countInventory(hunter, Items.EMERALD) == 0,
                "Closing the menu must not return payment from a completed native faction trade");
        helper.assertTrue(offer.getSpecialPriceDiff() == nativeSpecialPrice,
                "Closing the native menu must restore only the temporary faction price overlay");
        helper.succeed();
    }

    /**
     * prepare receives a player with Hero of the Village at amplifier 0. The expected special
     * price of -6 is 30 percent of the 20-emerald base cost.
     */
    @GameTest(template = "gametest/empty")
    public static void mcaOfferPreparationReappliesHeroOfTheVillage(final GameTestHelper helper) {
        final VillagerEntityMCA villager = EntitiesMCA.MALE_VILLAGER.create(helper.getLevel());
        helper.assertTrue(villager != null, "MCA male villager type must create an entity");
        final MerchantOffer offer = new MerchantOffer(new ItemCost(Items.EMERALD, 20),
                new ItemStack(Items.BREAD), 12, 1, 0.05F);
        villager.getOffers().add(offer);
        final Player player = helper.makeMockPlayer(GameType.CREATIVE);
        player.addEffect(new MobEffectInstance(MobEffects.HERO_OF_THE_VILLAGE, 200, 0));

        helper.assertTrue(McaOfferPreparation.prepare(villager, player),
                "Cycle Trades must invoke MCA's native offer preparation");
        helper.assertTrue(offer.getSpecialPriceDiff() == -6,
                "Hero of the Village must still apply MCA's native discount after a reroll");
        helper.succeed();
    }

    /**
     * Round-trips a Hunter guard through mca-ev-compat's save and restore and checks Cycle Trades
     * eligibility before and after lockAfterTrade. It then places the untraded stack in the world
     * for real and inspects the spawned guard.
     */
    @GameTest(template = "gametest/empty")
    public static void mcaEvCaptureRoundTripKeepsCycleTradesForUntradedProfessionals(
            final GameTestHelper helper) {
        if (!McaEvCompatBridge.isMcaEvCompatLoaded()
                || !BuiltInRegistries.ITEM.containsKey(id("easy_villagers", "villager"))) {
            helper.succeed();
            return;
        }
        try {
            final VillagerEntityMCA villager = EntitiesMCA.MALE_VILLAGER.create(helper.getLevel());
            helper.assertTrue(villager != null, "MCA male villager type must create an entity");
            // The GUARD profession and 8 XP make this a professional villager. The restored copy
            // gets the same 8 XP before its eligibility is checked.
            villager.setVillagerData(villager.getVillagerData().setProfession(ProfessionsMCA.GUARD));
            villager.setVillagerXp(8);
            McaTraitBridge.addHunterTrait(villager);
            villager.getOffers().add(new MerchantOffer(new ItemCost(Items.EMERALD, 4),
                    new ItemStack(Items.BREAD), 12, 1, 0.05F));

            // save and restore are public statics of CompatLogic. save takes the current game time
            // and returns whether it wrote the villager into the stack.
            final Class<?> compatLogic = Class.forName("com.valdalix.mcaevcompat.CompatLogic");
            final Method save = compatLogic.getMethod("saveMcaVillagerToStack",
                    ItemStack.class, Villager.class, long.class);
            final Method restore = compatLogic.getMethod("createStoredMcaVillagerEntity",
                    Level.class, ItemStack.class);
            final ItemStack untradedStack = new ItemStack(
                    BuiltInRegistries.ITEM.get(id("easy_villagers", "villager")));
            final boolean savedUntraded =
                    (boolean) save.invoke(null, untradedStack, villager, helper.getLevel().getGameTime());
            helper.assertTrue(savedUntraded, "mca-ev-compat must serialize a professional MCA villager");

            final Villager restoredUntraded =
                    (Villager) restore.invoke(null, helper.getLevel(), untradedStack);
            helper.assertTrue(restoredUntraded != null,
                    "mca-ev-compat must restore the captured MCA villager");
            restoredUntraded.setVillagerXp(8);
            helper.assertTrue(TradeCycleEligibility.isAvailable(
                            restoredUntraded, restoredUntraded.getOffers(), false),
                    "An untraded professional villager must retain Cycle Trades after capture and placement");

            // lockAfterTrade marks the restored villager, which is then saved into a second, fresh
            // stack. The lock must come back as the McaVampCompatTradeCycleLocked flag in
            // persistent data, and eligibility must then be false.
            TradeCycleEligibility.lockAfterTrade(restoredUntraded);
            final ItemStack tradedStack = new ItemStack(
                    BuiltInRegistries.ITEM.get(id("easy_villagers", "villager")));
            final boolean savedTraded =
                    (boolean) save.invoke(null, tradedStack, restoredUntraded, helper.getLevel().getGameTime());
            helper.assertTrue(savedTraded, "mca-ev-compat must serialize the post-trade lock");
            final Villager restoredTraded =
                    (Villager) restore.invoke(null, helper.getLevel(), tradedStack);
            helper.assertTrue(restoredTraded != null,
                    "mca-ev-compat must restore the locked MCA villager");
            helper.assertTrue(restoredTraded.getPersistentData().getBoolean(
                            "McaVampCompatTradeCycleLocked"),
                    "The permanent Cycle Trades lock must survive capture and placement");
            helper.assertTrue(!TradeCycleEligibility.isAvailable(
                            restoredTraded, restoredTraded.getOffers(), false),
                    "A villager that has traded must remain unable to reroll after capture and placement");
            // spawnStoredMcaVillager is not public, so it is fetched as a declared method and made
            // accessible. It places the untraded stack, not the locked one, at an absolute
            // position.
            final Method spawn = compatLogic.getDeclaredMethod("spawnStoredMcaVillager",
                    ServerLevel.class, ItemStack.class, BlockPos.class, float.class, String.class);
            spawn.setAccessible(true);
            final boolean placed = (boolean) spawn.invoke(null, helper.getLevel(),
                    untradedStack, helper.absolutePos(new BlockPos(5, 2, 5)),
                    0.0F, "gametest");
            helper.assertTrue(placed, "mca-ev-compat must place the captured MCA guard");
            // getEntity with the original villager's UUID finds the placed guard only if placement
            // kept the stored UUID. The cast expects an MCA villager back.
            final VillagerEntityMCA placedGuard =
                    (VillagerEntityMCA) helper.getLevel().getEntity(villager.getUUID());
            helper.assertTrue(placedGuard != null,
                    "The placed guard must retain its stored UUID");
            helper.assertTrue(McaTraitBridge.hasHunterTrait(placedGuard),
                    "Actual item placement must restore the Hunter trait before MCA initializes the villager");
            helper.assertTrue(McaHunterTradeService.isHunterTradeVillager(placedGuard),
                    "The placed guard must still open the faction-aware Hunter trade session");
            helper.assertTrue(TradeCycleEligibility.isAvailable(
                            placedGuard, placedGuard.getOffers(), false),
                    "An untraded placed Hunter guard must keep Cycle Trades available");
            helper.succeed();
        } catch (final ReflectiveOperationException | RuntimeException exception) {
            helper.fail("Could not verify the mca-ev-compat Cycle Trades capture round-trip: "
                    + exception);
        }
    }

    /**
     * Equips the Hunter pitchfork, runs MCA's EquipmentTask start through reflection, and checks
     * that the pitchfork is still in hand. It then confirms that recovery food in the main hand is
     * left alone while its use flag is on, and that the pitchfork returns once the flag is off.
     */
    @GameTest(template = "gametest/empty")
    public static void hunterPitchforkSurvivesMcaEquipmentRefresh(final GameTestHelper helper) {
        try {
            final VillagerEntityMCA villager = EntitiesMCA.MALE_VILLAGER.create(helper.getLevel());
            helper.assertTrue(villager != null, "MCA male villager type must create an entity");
            villager.setAgeState(AgeState.ADULT);
            // The stick is the original main-hand item that reconcileHunterWeapon must set aside
            // when it equips the pitchfork.
            villager.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STICK));
            // The capability is marked as hunter-village-applied before reconciling. A copy of the
            // equipped pitchfork is kept for the later comparisons.
            ModCapabilities.get(villager).orElseThrow().setHunterVillageApplied(true);
            McaDefensiveVillagerService.reconcileHunterWeapon(villager);
            final ItemStack pitchfork = villager.getItemInHand(InteractionHand.MAIN_HAND).copy();
            helper.assertTrue(!pitchfork.isEmpty(),
                    "A valid Hunter must start with its pitchfork equipped");
            helper.assertTrue(ModCapabilities.get(villager).orElseThrow().isOriginalMainHandItemSaved(),
                    "Equipping the pitchfork must preserve the original main hand before MCA refreshes equipment");

            // The task is built with a condition that always passes and a provider that returns
            // GUARD_0, so start tries to apply guard equipment.
            final EquipmentTask task = new EquipmentTask(ignored -> true, ignored -> EquipmentSet.GUARD_0);
            // start is not public, so it is fetched from EquipmentTask by its exact parameter
            // types and made accessible.
            final Method start = EquipmentTask.class.getDeclaredMethod("start",
                    ServerLevel.class, VillagerEntityMCA.class, long.class);
            start.setAccessible(true);
            start.invoke(task, helper.getLevel(), villager, helper.getLevel().getGameTime());

            helper.assertTrue(ItemStack.isSameItemSameComponents(
                            villager.getItemInHand(InteractionHand.MAIN_HAND), pitchfork),
                    "EquipmentTask must not leave a valid Hunter without its pitchfork for a synchronization interval");
            helper.assertTrue(ModCapabilities.get(villager).orElseThrow()
                            .isOriginalMainHandItemSaved(),
                    "Equipment refresh must not replace or clear the preserved original hand");

            // recoveryFoodUseActive is a private field of VillagerEntityMCA. It is set directly so
            // the villager counts as being mid-way through eating.
            final Field recoveryFoodUseActive =
                    VillagerEntityMCA.class.getDeclaredField("recoveryFoodUseActive");
            recoveryFoodUseActive.setAccessible(true);
            recoveryFoodUseActive.setBoolean(villager, true);
            final ItemStack recoveryFood = new ItemStack(Items.BREAD);
            villager.setItemInHand(InteractionHand.MAIN_HAND, recoveryFood);
            // Both reconcile entry points are called while the flag is true, and the bread must
            // still be in hand afterwards.
            McaDefensiveVillagerService.reconcileHunterWeapon(villager);
            McaDefensiveVillagerService.reconcileHunterWeaponAfterMcaEquipmentTask(villager);
            helper.assertTrue(ItemStack.isSameItemSameComponents(
                            villager.getItemInHand(InteractionHand.MAIN_HAND), recoveryFood),
                    "Hunter pitchfork reconciliation must not interrupt MCA recovery food use");
            // After the flag is cleared, one more reconcileHunterWeapon call must bring back an
            // item that matches the saved pitchfork copy in both item and components.
            recoveryFoodUseActive.setBoolean(villager, false);
            McaDefensiveVillagerService.reconcileHunterWeapon(villager);
            helper.assertTrue(ItemStack.isSameItemSameComponents(
                            villager.getItemInHand(InteractionHand.MAIN_HAND), pitchfork),
                    "The pitchfork must return once MCA recovery food use has finished");
            helper.succeed();
        } catch (final ReflectiveOperationException | RuntimeException exception) {
            helper.fail("Could not verify Hunter pitchfork recovery after MCA equipment refresh: "
                    + exception);
        }
    }

    /**
     * One id is shared by the item and its recipe. Looking up an unknown id in the item registry
     * yields its default item, so the key round-trip is what proves the item is really registered.
     */
    @GameTest(template = "gametest/empty")
    public static void occultBookRecipeAndAdvancementAreRegistered(final GameTestHelper helper) {
        final ResourceLocation bookId = id("mca_vamp_compat", "book_occult_arts");
        final ItemStack book = new ItemStack(BuiltInRegistries.ITEM.get(bookId));
        helper.assertTrue(bookId.equals(BuiltInRegistries.ITEM.getKey(book.getItem())),
                "The Book of Occult Arts item must be registered");
        helper.assertTrue(book.getMaxStackSize() == 1,
                "The Book of Occult Arts must not stack");
        helper.assertTrue(helper.getLevel().getServer().getRecipeManager()
                        .byKey(bookId).isPresent(),
                "The Book of Occult Arts recipe must load");
        helper.assertTrue(helper.getLevel().getServer().getAdvancements()
                        .get(id("mca_vamp_compat", "discover_occult_village")) != null,
                "The occult village discovery advancement must load");
        helper.succeed();
    }

    /**
     * Marks a state as an inherited werewolf at the current game time and marks inheritance as
     * processed. It then writes the state to NBT, reads it into a fresh state, and expects all
     * four flags back.
     */
    @GameTest(template = "gametest/empty")
    public static void inheritedWerewolfStateSurvivesSerialization(final GameTestHelper helper) {
        final VampiricVillagerState inherited = new VampiricVillagerState();
        inherited.markInheritedWerewolf(helper.getLevel().getGameTime());
        inherited.markFactionInheritanceProcessed();

        final CompoundTag serialized = inherited.serializeNBT(helper.getLevel().registryAccess());
        final VampiricVillagerState restored = new VampiricVillagerState();
        restored.deserializeNBT(helper.getLevel().registryAccess(), serialized);

        helper.assertTrue(restored.isWerewolfConverted(),
                "Inherited child must remain converted");
        helper.assertTrue(restored.isWerewolfAppearanceApplied(),
                "Inherited appearance marker must persist");
        helper.assertTrue(restored.isWerewolfPartialForm(),
                "Inherited partial-form marker must persist");
        helper.assertTrue(restored.isFactionInheritanceProcessed(),
                "Inheritance decision must remain processed");
        helper.succeed();
    }

    /**
     * Each step edits a trait through McaTraitBridge and then calls reconcileEditedTraits, which
     * turns the trait change into the matching state. The six steps add and then remove Vampire,
     * Hunter and Werewolf in turn on one adult villager.
     */
    @GameTest(template = "gametest/empty")
    public static void editorFactionTraitsApplyAndRemoveCompleteStates(final GameTestHelper helper) {
        final VillagerEntityMCA villager = EntitiesMCA.MALE_VILLAGER.create(helper.getLevel());
        helper.assertTrue(villager != null, "MCA male villager type must create an entity");
        villager.setAgeState(AgeState.ADULT);

        McaTraitBridge.addVampireTrait(villager);
        McaEditorTraitSyncService.reconcileEditedTraits(villager);
        helper.assertTrue(McaVampireStateService.isVampire(villager),
                "Adding the Vampire trait in the editor must convert the villager");

        McaTraitBridge.removeVampireTrait(villager);
        McaEditorTraitSyncService.reconcileEditedTraits(villager);
        helper.assertTrue(!McaVampireStateService.isVampire(villager),
                "Removing the Vampire trait in the editor must clear the conversion");

        McaTraitBridge.addHunterTrait(villager);
        McaEditorTraitSyncService.reconcileEditedTraits(villager);
        helper.assertTrue(McaHunterAlignmentService.isMcaHunterVillager(villager),
                "Adding the Hunter trait in the editor must align the villager as a Hunter");

        McaTraitBridge.removeHunterTrait(villager);
        McaEditorTraitSyncService.reconcileEditedTraits(villager);
        helper.assertTrue(!McaHunterAlignmentService.isMcaHunterVillager(villager),
                "Removing the Hunter trait in the editor must clear Hunter alignment");

        McaTraitBridge.addWerewolfTrait(villager);
        McaEditorTraitSyncService.reconcileEditedTraits(villager);
        helper.assertTrue(McaWerewolfStateService.isWerewolf(villager),
                "Adding the Werewolf trait in the editor must convert the villager");

        McaTraitBridge.removeWerewolfTrait(villager);
        McaEditorTraitSyncService.reconcileEditedTraits(villager);
        helper.assertTrue(!McaWerewolfStateService.isWerewolf(villager),
                "Removing the Werewolf trait in the editor must clear the conversion");
        helper.succeed();
    }

    /**
     * The source is a mock creative player with no bloodline set, and the target is a converted
     * MCA vampire. The drain must still be blocked.
     */
    @GameTest(template = "gametest/empty")
    public static void ordinaryVampiresRemainBlockedFromMcaVampireBlood(final GameTestHelper helper) {
        final Player source = helper.makeMockPlayer(GameType.CREATIVE);
        final VillagerEntityMCA villager = createVampireVillager(helper);

        helper.assertTrue(McaVampireFeedProtection.shouldBlockDrain(source, villager),
                "The MCA Vampire protection must still block a non-Bloodknight source");
        helper.succeed();
    }

    /**
     * Runs only when Bloodlines is loaded. The target's health is first set to exactly 25 percent
     * of max, where the Bloodknight may feed, then to 26 percent, where it must be blocked again.
     * It is returned to 25 percent before the event checks.
     */
    @GameTest(template = "gametest/empty")
    public static void bloodknightFeedsEligibleMcaAndNativeVampires(final GameTestHelper helper) {
        if (!net.neoforged.fml.ModList.get().isLoaded("bloodlines")) {
            helper.succeed();
            return;
        }
        try {
            // The faction is set first, then the Bloodknight bloodline at rank 4. The
            // vampire-player handle fetched afterwards is the drinker passed to every bite check
            // and event below.
            final ServerPlayer bloodknight = createConnectedGameTestPlayer(helper, "test-bloodknight-drink");
            setPlayerFaction(bloodknight, id("vampirism", "vampire"));
            setBloodlinesBloodknight(bloodknight, 4);
            final IVampirePlayer vampire = (IVampirePlayer) VampirismAPI.getVampirePlayer(bloodknight)
                    .orElseThrow(() -> new IllegalStateException("Bloodknight must have a VampirePlayer"));

            final VillagerEntityMCA mcaTarget = createVampireVillager(helper);
            mcaTarget.setHealth(mcaTarget.getMaxHealth() * 0.25F);
            helper.assertTrue(!McaVampireFeedProtection.shouldBlockDrain(bloodknight, mcaTarget),
                    "A ranked Bloodknight must bypass MCA vampire protection at Bloodlines' default 25% threshold");
            // The ExtendedCreature check runs the creature-side bite decision. Its failure message
            // includes the current and maximum blood, to show why a bite was refused.
            final ExtendedCreature mcaCreature = ExtendedCreature.getSafe(mcaTarget)
                    .orElseThrow(() -> new IllegalStateException("MCA target must expose ExtendedCreature"));
            final boolean canBeBitten = mcaCreature.canBeBitten(vampire);
            helper.assertTrue(canBeBitten,
                    "The ExtendedCreature bite path must allow an eligible Bloodknight (blood="
                            + mcaCreature.getBlood() + ", maxBlood=" + mcaCreature.getMaxBlood() + ")");

            mcaTarget.setHealth(mcaTarget.getMaxHealth() * 0.26F);
            helper.assertTrue(McaVampireFeedProtection.shouldBlockDrain(bloodknight, mcaTarget),
                    "A Bloodknight above the configured health threshold must remain blocked from MCA vampire blood");
            mcaTarget.setHealth(mcaTarget.getMaxHealth() * 0.25F);

            // Feeding Frenzy is read from Bloodlines' skill holder by field name and enabled
            // before the drinks are posted, so the event handlers see it as active.
            final ISkill<?> feedingFrenzy = getBloodlinesSkill("BLOODKNIGHT_FEEDING_FRENZY_1");
            enableBloodlinesSkill(vampire, feedingFrenzy);
            helper.assertTrue(vampire.getSkillHandler().isSkillEnabled(feedingFrenzy),
                    "The Bloodknight Feeding Frenzy skill must be enabled for the native event test");

            // Each drink starts at amount 10 and saturation 1.0 (see postBloodDrink), so any value
            // above those shows that a handler raised it.
            final BloodDrinkEvent.PlayerDrinkBloodEvent mcaDrink = postBloodDrink(vampire, mcaTarget);
            helper.assertTrue(mcaDrink.getAmount() > 10,
                    "An MCA Vampire must receive Bloodlines' native vampire-source blood bonus");
            helper.assertTrue(mcaDrink.getSaturation() > 1.0F,
                    "An MCA Vampire must receive Bloodlines' native vampire-source saturation bonus");
            final var bloodFrenzy = BuiltInRegistries.MOB_EFFECT
                    .getHolder(id("bloodlines", "blood_frenzy"));
            helper.assertTrue(bloodFrenzy.isPresent()
                            && bloodknight.hasEffect(bloodFrenzy.get()),
                    "Drinking from an MCA Vampire must grant native Bloodknight Blood Frenzy when enabled");

            // A native Vampirism vampire mob receives the same starting event. Equal amounts and
            // equal saturation show the MCA vampire is treated like a native vampire source.
            final LivingEntity nativeMobTarget = ModEntities.VAMPIRE.get().create(helper.getLevel());
            helper.assertTrue(nativeMobTarget != null,
                    "A native Vampirism vampire must be available for the Bloodknight parity test");
            final BloodDrinkEvent.PlayerDrinkBloodEvent nativeMobDrink =
                    postBloodDrink(vampire, nativeMobTarget);
            helper.assertTrue(mcaDrink.getAmount() == nativeMobDrink.getAmount(),
                    "MCA and native vampire mobs must receive the same Bloodknight blood multiplier");
            helper.assertTrue(Float.compare(mcaDrink.getSaturation(), nativeMobDrink.getSaturation()) == 0,
                    "MCA and native vampire mobs must receive the same Bloodknight saturation multiplier");

            // A survival mock player, set as a Vampire at 25 percent health, checks that the
            // native vampire-player bite decision is allowed for the Bloodknight.
            final Player nativeTarget = helper.makeMockPlayer(GameType.SURVIVAL);
            setPlayerFaction(nativeTarget, id("vampirism", "vampire"));
            nativeTarget.setHealth(nativeTarget.getMaxHealth() * 0.25F);
            final IVampirePlayer nativeVampire = (IVampirePlayer) VampirismAPI.getVampirePlayer(nativeTarget)
                    .orElseThrow(() -> new IllegalStateException("Native target must have a VampirePlayer"));
            helper.assertTrue(nativeVampire.canBeBitten(vampire),
                    "The compat must no longer cancel Bloodlines' native vampire-player bite decision");
        } catch (final ReflectiveOperationException | RuntimeException exception) {
            // Any reflection or runtime error, assertion failures included, is reported here with
            // its message. The return keeps the later succeed from running.
            helper.fail("Bloodlines Bloodknight integration must initialize safely: " + exception.getMessage());
            return;
        }
        helper.succeed();
    }

    /**
     * Runs only when Werewolves is loaded. It gives an adult, named MCA guard an offer and spawns
     * it, then drives three Werewolves paths on it by reflection: the faction setter, the legacy
     * marker cleanup, and the full-moon transform.
     */
    @GameTest(template = "gametest/empty")
    public static void nativeWerewolfTransformationCannotReplaceMcaVillagers(final GameTestHelper helper) {
        if (!net.neoforged.fml.ModList.get().isLoaded("werewolves")) {
            helper.succeed();
            return;
        }
        final VillagerEntityMCA villager = EntitiesMCA.MALE_VILLAGER.create(helper.getLevel());
        helper.assertTrue(villager != null, "MCA male villager type must create an entity");
        villager.setAgeState(AgeState.ADULT);
        villager.setCustomName(Component.literal("Seleris"));
        // originalData already holds the GUARD profession. It is kept so the villager data after
        // the transform can be compared with equals.
        final net.minecraft.world.entity.npc.VillagerData originalData =
                villager.getVillagerData().setProfession(ProfessionsMCA.GUARD);
        villager.setVillagerData(originalData);
        villager.getOffers().add(new MerchantOffer(new ItemCost(Items.EMERALD, 4),
                new ItemStack(Items.BREAD), 12, 1, 0.05F));
        // The UUID, name and offer count are captured before the transform, so the test can show
        // the same entity remains unchanged.
        final UUID originalUuid = villager.getUUID();
        final Component originalName = villager.getCustomName();
        final int originalOfferCount = villager.getOffers().size();
        villager.moveTo(helper.absoluteVec(new Vec3(2.5, 2.0, 2.5)));
        helper.getLevel().addFreshEntity(villager);

        try {
            // setWerewolfFaction is looked up with getMethod on the runtime class, so only a
            // public method is found. It is then called with true.
            final Method markNativeWerewolf = villager.getClass()
                    .getMethod("setWerewolfFaction", boolean.class);
            markNativeWerewolf.invoke(villager, true);
            helper.assertTrue(!McaWerewolfStateService.isWerewolf(villager),
                    "A native Werewolves mark must not create compat werewolf state");
            helper.assertTrue(!McaTraitBridge.hasWerewolfTrait(villager),
                    "A native Werewolves mark must not add the MCA Werewolf trait");

            // legacyData mimics stored villager data that holds a werewolves compound, and the
            // live marker field is also set to true. clearLegacyNativeMarker must remove both.
            final CompoundTag legacyData = new CompoundTag();
            final CompoundTag nativeWerewolvesData = new CompoundTag();
            nativeWerewolvesData.putBoolean("werewolf", true);
            legacyData.put("werewolves", nativeWerewolvesData);
            final Field nativeMarker = findNativeWerewolfMarker(villager);
            nativeMarker.setBoolean(villager, true);
            McaNativeWerewolfProtectionService.clearLegacyNativeMarker(villager, legacyData);
            helper.assertTrue(!legacyData.contains("werewolves"),
                    "A legacy native Werewolves marker must be removed from MCA villager data");
            helper.assertTrue(!nativeMarker.getBoolean(villager),
                    "A legacy native Werewolves marker must be cleared from the live MCA villager");

            // TransformType and its FULL_MOON constant come from the Werewolves API by name.
            // transformToWerewolf returns the resulting entity, which must be this same villager.
            final Class<?> transformType = Class.forName(
                    "de.teamlapen.werewolves.api.entities.werewolf.TransformType");
            final Object fullMoon = transformType.getField("FULL_MOON").get(null);
            final Method transform = villager.getClass().getMethod("transformToWerewolf", transformType);
            final Object result = transform.invoke(villager, fullMoon);

            helper.assertTrue(result == villager,
                    "Native full-moon transformation must leave the original MCA villager in place");
            helper.assertTrue(!villager.isRemoved() && helper.getLevel().getEntity(originalUuid) == villager,
                    "Native transformation must not remove or replace the MCA villager UUID");
            helper.assertTrue(originalName.equals(villager.getCustomName()),
                    "Native transformation must preserve the MCA villager name");
            helper.assertTrue(originalData.equals(villager.getVillagerData()),
                    "Native transformation must preserve the MCA villager profession");
            helper.assertTrue(villager.getOffers().size() == originalOfferCount,
                    "Native transformation must preserve MCA villager offers");
            helper.assertTrue(!McaWerewolfStateService.isWerewolf(villager)
                            && !McaTraitBridge.hasWerewolfTrait(villager),
                    "Native transformation must not grant compat werewolf state or traits");
            helper.succeed();
        } catch (final ReflectiveOperationException | RuntimeException exception) {
            helper.fail("Could not verify MCA identity protection from native Werewolves transformation: "
                    + exception);
        }
    }

    /**
     * Writes the version 2 payload with every faction flag false into the stack's custom data
     * under mca_vamp_compat_state. Existing custom data is copied and extended, so other keys stay
     * in place. A stack without custom data starts from the empty tag.
     */
    private static void addLegacyFalseFactionPayload(final ItemStack stack) {
        final CompoundTag payload = new CompoundTag();
        payload.putInt("Version", 2);
        payload.putBoolean("Vampire", false);
        payload.putBoolean("Hunter", false);
        payload.putBoolean("Werewolf", false);
        payload.put("State", new CompoundTag());
        // copyTag hands back a copy, so the edited tag is written back through CustomData.set
        // rather than changing the component in place.
        final CompoundTag root = stack.getOrDefault(
                DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        root.put("mca_vamp_compat_state", payload);
        CustomData.set(DataComponents.CUSTOM_DATA, stack, root);
    }

    /**
     * Walks from the runtime class up through each superclass and returns the first boolean field
     * that is named werewolf or ends in $werewolf, after making it accessible. If no class level
     * has one, it throws NoSuchFieldException, which the caller reports as a test failure.
     */
    private static Field findNativeWerewolfMarker(final VillagerEntityMCA villager)
            throws NoSuchFieldException {
        for (Class<?> type = villager.getClass(); type != null; type = type.getSuperclass()) {
            for (final Field field : type.getDeclaredFields()) {
                if (field.getType() == boolean.class
                        && ("werewolf".equals(field.getName())
                        || field.getName().endsWith("$werewolf"))) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        throw new NoSuchFieldException("Werewolves native villager marker");
    }

    /**
     * Builds an MCA villager with the Hunter trait and, if addOffer is true, one offer of 20
     * emeralds for bread. It saves the villager, turns it into a trader stack through CompatLogic,
     * and lays the all-false payload over it. It then places an Easy Villagers trader at the
     * relative position and stores the stack through setVillager. The villager created here is
     * never added to the level.
     */
    private static BlockEntity createRealHunterTrader(
            final GameTestHelper helper, final BlockPos traderPos, final boolean addOffer)
            throws ReflectiveOperationException {
        final VillagerEntityMCA villager = EntitiesMCA.MALE_VILLAGER.create(helper.getLevel());
        // create can return null; throwing here turns that into an exception, which each caller's
        // catch reports as a failure.
        if (villager == null) {
            throw new IllegalStateException("MCA male villager type did not create an entity");
        }
        McaTraitBridge.addHunterTrait(villager);
        if (addOffer) {
            villager.getOffers().add(new MerchantOffer(new ItemCost(Items.EMERALD, 20),
                    new ItemStack(Items.BREAD), 12, 1, 0.05F));
        }
        final CompoundTag villagerData = new CompoundTag();
        villager.saveWithoutId(villagerData);
        villagerData.putString("id", "mca:male_villager");
        final Class<?> compatLogic = Class.forName("com.valdalix.mcaevcompat.CompatLogic");
        final Method createStack = compatLogic.getMethod(
                "createMcaVillagerStack", CompoundTag.class, CompoundTag.class);
        final ItemStack visualStack = (ItemStack) createStack.invoke(
                null, villagerData, new CompoundTag());
        addLegacyFalseFactionPayload(visualStack);
        helper.setBlock(traderPos,
                BuiltInRegistries.BLOCK.get(id("easy_villagers", "trader")));
        final BlockEntity blockEntity = helper.getBlockEntity(traderPos);
        final Method setVillager =
                blockEntity.getClass().getMethod("setVillager", ItemStack.class);
        setVillager.invoke(blockEntity, visualStack);
        return blockEntity;
    }

    /**
     * Calls the trader block's non-public openGUI directly, passing the block entity, the player,
     * the level, and the relative position used to place the trader. It returns true only when the
     * call yields Boolean true; any other result, null included, counts as false.
     */
    private static boolean invokeRealTraderBlockOpenGui(
            final GameTestHelper helper, final BlockEntity trader, final Player player,
            final BlockPos traderPos) throws ReflectiveOperationException {
        final net.minecraft.world.level.block.Block traderBlock =
                helper.getBlockState(traderPos).getBlock();
        // The parameter type is loaded by name because openGUI is matched by its exact parameter
        // list.
        final Class<?> traderTileentityBase = Class.forName(
                "de.maxhenkel.easyvillagers.blocks.tileentity.TraderTileentityBase");
        final Method openGui = traderBlock.getClass().getDeclaredMethod(
                "openGUI", traderTileentityBase, Player.class, Level.class, BlockPos.class);
        openGui.setAccessible(true);
        final Object result = openGui.invoke(traderBlock, trader, player, helper.getLevel(), traderPos);
        return result instanceof Boolean value && value;
    }

    /**
     * Calls TraderBlockBase.useItemOn with the workstation item as if the player clicked the top
     * face of the trader with it in the main hand. The block state is read with the relative
     * position, while the call and the hit result use the absolute one.
     */
    private static ItemInteractionResult invokeRealTraderWorkstationUse(
            final GameTestHelper helper, final BlockPos traderPos, final Player player,
            final ItemStack workstation) throws ReflectiveOperationException {
        final Class<?> traderBlockBase = Class.forName(
                "de.maxhenkel.easyvillagers.blocks.TraderBlockBase");
        // getDeclaredMethod finds the method declared on TraderBlockBase. It is invoked on the
        // placed block, which must be that class or a subclass of it.
        final Method useItemOn = traderBlockBase.getDeclaredMethod(
                "useItemOn", ItemStack.class, BlockState.class, Level.class, BlockPos.class,
                Player.class, InteractionHand.class, BlockHitResult.class);
        useItemOn.setAccessible(true);
        final BlockPos absolutePos = helper.absolutePos(traderPos);
        return (ItemInteractionResult) useItemOn.invoke(
                helper.getBlockState(traderPos).getBlock(), workstation,
                helper.getBlockState(traderPos), helper.getLevel(), absolutePos,
                player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(absolutePos), Direction.UP, absolutePos, false));
    }

    /**
     * Checks three things for one station. The block must be registered, since an unknown id
     * resolves to AIR. The block's default state must have a POI type. The profession's job-site
     * predicate must accept that POI.
     */
    private static void assertSpecialistPoi(
            final GameTestHelper helper, final net.minecraft.world.level.block.Block workstation,
            final ResourceLocation professionId) {
        helper.assertTrue(workstation != Blocks.AIR,
                "The specialist workstation block must be registered: " + professionId);
        final VillagerProfession profession = BuiltInRegistries.VILLAGER_PROFESSION.get(professionId);
        final Optional<Holder<PoiType>> poi = PoiTypes.forState(workstation.defaultBlockState());
        helper.assertTrue(poi.isPresent(),
                "The specialist workstation must expose a POI: " + professionId);
        helper.assertTrue(profession.heldJobSite().test(poi.get()),
                "The specialist profession must accept its new workstation POI: " + professionId);
    }

    /**
     * Sums the counts of matching stacks in the main inventory list only; armor and offhand slots
     * are not counted. Returns 0 when nothing matches.
     */
    private static int countInventory(final Player player, final Item item) {
        int count = 0;
        for (final ItemStack stack : player.getInventory().items) {
            if (stack.is(item)) {
                count += stack.getCount();
            }
        }
        return count;
    }

    /**
     * Resolves the faction id through Vampirism's registry and sets it at level 1. It throws if
     * the id is not a playable faction or if the handler refuses the change, so a test never
     * continues with the wrong faction.
     */
    private static void setPlayerFaction(final Player player, final ResourceLocation factionId) {
        final IFaction<?> faction = VampirismAPI.factionRegistry().getFactionByID(factionId);
        if (faction instanceof IPlayableFaction<?> playableFaction) {
            if (!VampirismAPI.factionPlayerHandler(player).setFactionAndLevel(playableFaction, 1)) {
                throw new IllegalStateException("Could not set player faction " + factionId);
            }
            return;
        }
        throw new IllegalStateException("Missing playable faction " + factionId);
    }

    /**
     * Creates an adult MCA male villager, adds the Vampire trait, reconciles it, and checks that
     * the conversion took. A failed create or conversion throws instead of returning an
     * unconverted villager. The villager is not added to the level.
     */
    private static VillagerEntityMCA createVampireVillager(final GameTestHelper helper) {
        final VillagerEntityMCA villager = EntitiesMCA.MALE_VILLAGER.create(helper.getLevel());
        if (villager == null) {
            throw new IllegalStateException("MCA male villager type must create an entity");
        }
        villager.setAgeState(AgeState.ADULT);
        McaTraitBridge.addVampireTrait(villager);
        McaEditorTraitSyncService.reconcileEditedTraits(villager);
        if (!McaVampireStateService.isVampire(villager)) {
            throw new IllegalStateException("Vampire trait must convert MCA villager for bite test");
        }
        return villager;
    }

    /**
     * Posts a player drink event with base amount 10, saturation 1.0 and the flag false, aimed at
     * the given target. It returns the same object after every listener has run, so callers read
     * the amount and saturation as the handlers changed them.
     */
    private static BloodDrinkEvent.PlayerDrinkBloodEvent postBloodDrink(
            final IVampirePlayer vampire, final LivingEntity target) {
        final BloodDrinkEvent.PlayerDrinkBloodEvent event =
                new BloodDrinkEvent.PlayerDrinkBloodEvent(vampire, 10, 1.0F, false, new DrinkBloodContext(target));
        NeoForge.EVENT_BUS.post(event);
        return event;
    }

    /**
     * Builds a ServerPlayer as an anonymous subclass whose onEffectAdded does nothing. Adding an
     * effect such as Blood Frenzy then only records it, and hasEffect can still see it. The
     * profile gets a random UUID and the given name.
     */
    private static ServerPlayer createConnectedGameTestPlayer(
            final GameTestHelper helper, final String name) {
        final GameProfile profile = new GameProfile(UUID.randomUUID(), name);
        return new ServerPlayer(helper.getLevel().getServer(), helper.getLevel(),
                profile, ClientInformation.createDefault()) {
            @Override
            protected void onEffectAdded(
                    final net.minecraft.world.effect.MobEffectInstance effect,
                    final net.minecraft.world.entity.Entity source) {
            }
        };
    }

    /**
     * Loads the Bloodlines skills class with initialization through this class's loader and reads
     * the named static field. It then calls get on the holder found there to obtain the registered
     * skill.
     */
    private static ISkill<?> getBloodlinesSkill(final String fieldName) throws ReflectiveOperationException {
        final ClassLoader loader = McaVampCompatGameTests.class.getClassLoader();
        final Class<?> skillsClass = Class.forName(
                "com.thedrofdoctoring.bloodlines.skills.BloodlineSkills", true, loader);
        final Object deferredSkill = skillsClass.getField(fieldName).get(null);
        return (ISkill<?>) deferredSkill.getClass().getMethod("get").invoke(deferredSkill);
    }

    private static void enableBloodlinesSkill(final IVampirePlayer vampire, final ISkill<?> skill) {
        vampire.getSkillHandler().enableSkill(skill, true);
    }

    /**
     * Sets the Bloodknight bloodline and then the rank on the player's bloodline manager, all by
     * reflection, with the bloodline set before the rank. A missing class, field or method
     * surfaces as a ReflectiveOperationException for the caller to report.
     */
    private static void setBloodlinesBloodknight(final Player player, final int rank)
            throws ReflectiveOperationException {
        final ClassLoader loader = McaVampCompatGameTests.class.getClassLoader();
        final Class<?> managerClass = Class.forName(
                "com.thedrofdoctoring.bloodlines.capabilities.bloodlines.BloodlineManager", true, loader);
        final Class<?> registryClass = Class.forName(
                "com.thedrofdoctoring.bloodlines.core.bloodline.BloodlineRegistry", true, loader);
        final Class<?> bloodlineClass = Class.forName(
                "com.thedrofdoctoring.bloodlines.capabilities.bloodlines.IBloodline", true, loader);
        final Object manager = managerClass.getMethod("get", Player.class).invoke(null, player);
        final Object deferredBloodknight = registryClass.getField("BLOODLINE_BLOODKNIGHT").get(null);
        final Object bloodknight = deferredBloodknight.getClass().getMethod("get").invoke(deferredBloodknight);
        managerClass.getMethod("setBloodline", bloodlineClass).invoke(manager, bloodknight);
        managerClass.getMethod("setRank", int.class).invoke(manager, rank);
    }

    /**
     * Shorthand for building the namespaced ids used throughout the tests.
     */
    private static ResourceLocation id(final String namespace, final String path) {
        return ResourceLocation.fromNamespaceAndPath(namespace, path);
    }
}
