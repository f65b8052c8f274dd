/*
 * Decides whether a player may give an MCA villager a command, based on the player's real faction
 * and the villager's faction. denyCommandIfNeeded classifies the raw command string and lets
 * unrestricted commands through. For restricted commands it asks getBlockReason, which applies the
 * config switches, reduces both sides to coarse factions and compares them in isCommandAllowed. A
 * denial shows a translated action-bar message, throttled per player, villager and reason through
 * a shared tick map that is pruned once it grows large.
 */
package com.valdalix.mca_vampirism_compat.service;

import com.valdalix.mca_vampirism_compat.McaVampirismCompat;
import com.valdalix.mca_vampirism_compat.config.McaVampirismCompatConfig;
import com.valdalix.mca_vampirism_compat.faction.PlayerFaction;
import com.valdalix.mca_vampirism_compat.faction.PlayerFactionContext;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.entity.ai.Chore;
import net.conczin.mca.entity.ai.MoveState;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/**
 * Restricts player commands according to the bridge's MCA-specific runtime faction state.
 */
public final class McaFactionCommandPermissionService {
	/**
	 * Minimum game-time gap between two blocked messages with the same key; 40 ticks is two
	 * seconds at the normal 20 ticks per second.
	 */
	private static final long MESSAGE_COOLDOWN_TICKS = 40L;
	private static final int MAX_TRACKED_MESSAGE_COOLDOWNS = 512;
	/**
	 * Key is player UUID, villager UUID and reason name; value is the game time that message was
	 * last shown.
	 */
	private static final Map<String, Long> LAST_MESSAGE_TICKS = new HashMap<>();

	private McaFactionCommandPermissionService() {
	}

	/**
	 * Returns true when the command must be cancelled. NON_CONTROL commands return false before
	 * any faction lookup or logging.
	 */
	public static boolean denyCommandIfNeeded(Player player, VillagerEntityMCA villager, String command) {
		McaCommandType commandType = classifyCommand(command);
		if (!commandType.isRestricted()) {
			return false;
		}

		CommandBlockReason reason = getBlockReason(player, villager, commandType);
		CommandVillagerFaction villagerFaction = commandVillagerFaction(McaSpecialVillagerClassifier.classify(villager));
		PlayerFaction playerFaction = commandPlayerFaction(player);
		McaVampirismCompat.debugLog("[MCA-COMMAND-PERMISSION] reached command={} playerFaction={} villagerFaction={}",
				commandType, playerFaction, villagerFaction);
		if (reason == CommandBlockReason.NONE) {
			McaVampirismCompat.debugLog("[MCA-COMMAND-PERMISSION] allowed reason=SAME_OR_ALLOWED_FACTION");
			return false;
		}
		maybeSendBlockedMessage(player, villager, reason);
		McaVampirismCompat.debugLog("[MCA-COMMAND-PERMISSION] denied reason={}", reason);
		return true;
	}

	public static boolean canCommand(Player player, VillagerEntityMCA villager, McaCommandType commandType) {
		return getBlockReason(player, villager, commandType) == CommandBlockReason.NONE;
	}

	/**
	 * Returns NONE whenever the check should not apply: missing player or villager, client side,
	 * restrictions disabled, or an unrestricted type. Curing villagers are decided only by their
	 * config switch, before the player's faction is looked at. Example: a vampire player
	 * commanding a HUNTER villager reaches isCommandAllowed and gets ENEMY_FACTION.
	 */
	public static CommandBlockReason getBlockReason(Player player, VillagerEntityMCA villager, McaCommandType commandType) {
		if (player == null || villager == null || villager.level().isClientSide
				|| !McaVampirismCompatConfig.enableFactionCommandRestrictions()
				|| commandType == null || !commandType.isRestricted()) {
			return CommandBlockReason.NONE;
		}
		// Unrecognised commands are only blocked when the config opts in.
		if (commandType == McaCommandType.UNKNOWN && !McaVampirismCompatConfig.blockUnknownMcaCommandsForEnemyFactions()) {
			return CommandBlockReason.NONE;
		}

		McaSpecialVillagerType villagerType = McaSpecialVillagerClassifier.classify(villager);
		CommandVillagerFaction villagerFaction = commandVillagerFaction(villagerType);
		if (villagerFaction == CommandVillagerFaction.CURING) {
			return McaVampirismCompatConfig.allowCommandsForCuringVillagers()
					? CommandBlockReason.NONE
					: CommandBlockReason.CURING;
		}
		if (villagerFaction == CommandVillagerFaction.HUMAN_INFECTED && !McaVampirismCompatConfig.allowCommandsForInfectedHumans()) {
			return CommandBlockReason.ENEMY_FACTION;
		}

		PlayerFaction playerFaction = commandPlayerFaction(player);
		return isCommandAllowed(playerFaction, villagerFaction) ? CommandBlockReason.NONE : CommandBlockReason.ENEMY_FACTION;
	}

	/**
	 * Only the text before the first dot is classified. MCA's MoveState lookup is tried first,
	 * then its Chore lookup, then a fixed list; anything unmatched is UNKNOWN, and null or blank
	 * input is NON_CONTROL.
	 */
	public static McaCommandType classifyCommand(String command) {
		String base = commandBase(command);
		if (base.isEmpty()) {
			return McaCommandType.NON_CONTROL;
		}
		Optional<MoveState> moveState = MoveState.byCommand(base);
		if (moveState.isPresent()) {
			return switch (moveState.get()) {
				case FOLLOW -> McaCommandType.FOLLOW;
				case STAY -> McaCommandType.STAY;
				case MOVE -> McaCommandType.MOVE;
			};
		}
		if (Chore.byCommand(base).isPresent()) {
			return McaCommandType.WORK;
		}
		// Locale.ENGLISH keeps the lower-casing independent of the server's default locale.
		return switch (base.toLowerCase(Locale.ENGLISH)) {
			case "trade", "inventory", "gift", "adopt", "procreate", "divorcepapers",
					"divorceconfirm", "execute", "pardon", "infected", "armor",
					"profession", "apologize", "location", "slap" -> McaCommandType.NON_CONTROL;
			case "sethome", "gohome" -> McaCommandType.HOME;
			case "guard" -> McaCommandType.GUARD;
			case "pick_up", "ridehorse", "hire_short", "hire_long" -> McaCommandType.OTHER_BEHAVIOR;
			case "setworkplace", "stay_in_village", "stopworking" -> McaCommandType.WORK;
			// UNKNOWN is restricted, but getBlockReason blocks it only when
			// blockUnknownMcaCommandsForEnemyFactions is on.
			default -> McaCommandType.UNKNOWN;
		};
	}

	/**
	 * Unknown villagers accept anyone. Human and infected villagers accept human or unknown
	 * players, or anyone when allowSpecialPlayersCommandHumans is on. Faction villagers accept
	 * only the matching player faction, so a HUMAN player cannot command a VAMPIRE villager.
	 */
	private static boolean isCommandAllowed(PlayerFaction playerFaction, CommandVillagerFaction villagerFaction) {
		if (villagerFaction == CommandVillagerFaction.UNKNOWN) {
			return true;
		}
		if (villagerFaction == CommandVillagerFaction.HUMAN || villagerFaction == CommandVillagerFaction.HUMAN_INFECTED) {
			return playerFaction == PlayerFaction.HUMAN
					|| playerFaction == PlayerFaction.UNKNOWN
					|| McaVampirismCompatConfig.allowSpecialPlayersCommandHumans();
		}
		return switch (playerFaction) {
			case VAMPIRE -> villagerFaction == CommandVillagerFaction.VAMPIRE;
			case HUNTER -> villagerFaction == CommandVillagerFaction.HUNTER;
			case WEREWOLF, TRANSFORMED_WEREWOLF -> villagerFaction == CommandVillagerFaction.WEREWOLF;
			case HUMAN, HUMAN_DISGUISED, UNKNOWN -> false;
		};
	}

	/**
	 * Uses the real faction, not a disguise: disguised humans count as HUMAN and transformed
	 * werewolves as WEREWOLF.
	 */
	private static PlayerFaction commandPlayerFaction(Player player) {
		if (player == null) {
			return PlayerFaction.UNKNOWN;
		}
		PlayerFactionContext context = McaVampireFactionService.classifyPlayerContext(player);
		return switch (context.realFaction()) {
			case VAMPIRE -> PlayerFaction.VAMPIRE;
			case HUNTER -> PlayerFaction.HUNTER;
			case WEREWOLF, TRANSFORMED_WEREWOLF -> PlayerFaction.WEREWOLF;
			case HUMAN, HUMAN_DISGUISED -> PlayerFaction.HUMAN;
			case UNKNOWN -> PlayerFaction.UNKNOWN;
		};
	}

	/**
	 * DEFENSIVE villagers count as hunters, children as humans, and both curing states share
	 * CURING.
	 */
	private static CommandVillagerFaction commandVillagerFaction(McaSpecialVillagerType type) {
		return switch (type) {
			case VAMPIRE -> CommandVillagerFaction.VAMPIRE;
			case HUNTER, DEFENSIVE -> CommandVillagerFaction.HUNTER;
			case WEREWOLF -> CommandVillagerFaction.WEREWOLF;
			case HUMAN_INFECTED -> CommandVillagerFaction.HUMAN_INFECTED;
			case HUMAN_NORMAL, CHILD -> CommandVillagerFaction.HUMAN;
			case CURING_VAMPIRE, CURING_WEREWOLF -> CommandVillagerFaction.CURING;
			case UNKNOWN -> CommandVillagerFaction.UNKNOWN;
		};
	}

	/**
	 * Suppressed while fewer than 40 ticks have passed for the same key: shown at tick 1000, tick
	 * 1039 is skipped and tick 1040 shows again.
	 */
	private static void maybeSendBlockedMessage(Player player, VillagerEntityMCA villager, CommandBlockReason reason) {
		if (player == null || villager == null || !McaVampirismCompatConfig.showCommandBlockedMessage()) {
			return;
		}
		long gameTime = villager.level().getGameTime();
		pruneMessageCooldowns(gameTime);
		// Including the reason means different denials on one villager are throttled separately.
		String key = player.getUUID() + "|" + villager.getUUID() + "|" + reason.name();
		Long lastTick = LAST_MESSAGE_TICKS.get(key);
		if (lastTick != null && gameTime - lastTick < MESSAGE_COOLDOWN_TICKS) {
			return;
		}
		LAST_MESSAGE_TICKS.put(key, gameTime);
		player.displayClientMessage(Component.translatable(messageKey(reason)), true);
	}

	/**
	 * Does nothing below 512 entries; at or above it, expired entries are dropped, and if the map
	 * is still full it is cleared, letting some messages show early.
	 */
	private static void pruneMessageCooldowns(long gameTime) {
		if (LAST_MESSAGE_TICKS.size() < MAX_TRACKED_MESSAGE_COOLDOWNS) {
			return;
		}
		LAST_MESSAGE_TICKS.entrySet().removeIf(entry -> gameTime - entry.getValue() >= MESSAGE_COOLDOWN_TICKS);
		if (LAST_MESSAGE_TICKS.size() >= MAX_TRACKED_MESSAGE_COOLDOWNS) {
			LAST_MESSAGE_TICKS.clear();
		}
	}

	private static String messageKey(CommandBlockReason reason) {
		return switch (reason) {
			case CURING -> "mca_vamp_compat.command.blocked.curing";
			case OWN_FACTION_REQUIRED -> "mca_vamp_compat.command.blocked.own_faction";
			case ENEMY_FACTION -> "mca_vamp_compat.command.blocked.enemy_faction";
			case NONE -> "mca_vamp_compat.command.blocked.own_faction";
		};
	}

	/**
	 * Null becomes an empty string, which classifyCommand treats as NON_CONTROL; whitespace is
	 * trimmed before the dot is searched for.
	 */
	private static String commandBase(String command) {
		if (command == null) {
			return "";
		}
		String trimmed = command.trim();
		int separator = trimmed.indexOf('.');
		return separator < 0 ? trimmed : trimmed.substring(0, separator);
	}

	/**
	 * The flag decides whether a command reaches any permission check; only NON_CONTROL is
	 * unrestricted.
	 */
	public enum McaCommandType {
		FOLLOW(true),
		STAY(true),
		MOVE(true),
		WORK(true),
		HOME(true),
		GUARD(true),
		OTHER_BEHAVIOR(true),
		UNKNOWN(true),
		NON_CONTROL(false);

		private final boolean restricted;

		McaCommandType(boolean restricted) {
			this.restricted = restricted;
		}

		public boolean isRestricted() {
			return restricted;
		}
	}

	public enum CommandBlockReason {
		NONE,
		ENEMY_FACTION,
		CURING,
		OWN_FACTION_REQUIRED
	}

	private enum CommandVillagerFaction {
		HUMAN,
		HUMAN_INFECTED,
		VAMPIRE,
		HUNTER,
		WEREWOLF,
		CURING,
		UNKNOWN
	}
}
