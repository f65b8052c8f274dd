// Stand-in for MCA's VillagerCommandHandler: the player talking to a villager and the commands of MCA's interaction menu.
package net.conczin.mca.entity.interaction;

import java.util.Optional;
import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.entity.ai.Chore;
import net.conczin.mca.entity.ai.MoveState;
import net.conczin.mca.entity.interaction.gifts.GiftType;
import net.conczin.mca.network.Network;
import net.conczin.mca.network.s2c.InteractionDialogueResponse;
import net.conczin.mca.resources.Dialogues;
import net.conczin.mca.resources.data.dialogue.Question;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class VillagerCommandHandler {
    protected final VillagerEntityMCA entity;
    private Player interactingPlayer;

    public VillagerCommandHandler(VillagerEntityMCA entity) {
        this.entity = entity;
    }

    public Player getInteractingPlayer() {
        return interactingPlayer;
    }

    public void startInteracting(Player player) {
        interactingPlayer = player;
    }

    public void stopInteracting() {
        interactingPlayer = null;
    }

    /** Runs one menu command; true when the command was carried out. */
    public boolean handle(ServerPlayer player, String command) {
        Optional<MoveState> moveState = MoveState.byCommand(command);
        if (moveState.isPresent()) {
            entity.getVillagerBrain().setMoveState(moveState.get(), player);
            return true;
        }
        Optional<Chore> chore = Chore.byCommand(command);
        if (chore.isPresent() || "stopworking".equals(command)) {
            entity.getVillagerBrain().assignJob(chore.orElse(Chore.NONE));
            return true;
        }
        return switch (command) {
            case "trade" -> {
                stopInteracting();
                yield entity.openTrading(player).consumesAction();
            }
            case "gift" -> gift(player);
            case "talk" -> talk(player);
            default -> false;
        };
    }

    /** Starts a conversation with MCA's "main" dialogue question. */
    private boolean talk(ServerPlayer player) {
        Question main = Dialogues.getInstance().getQuestion("main");
        if (main == null) {
            return false;
        }
        Network.sendToPlayer(new InteractionDialogueResponse(main, player, entity), player);
        return true;
    }

    /** The held item is given away when the villager likes it, and raises its hearts for the player. */
    private boolean gift(ServerPlayer player) {
        ItemStack stack = player.getMainHandItem();
        Optional<GiftType> gift = GiftType.bestMatching(entity, stack, player);
        if (gift.isEmpty()) {
            return false;
        }
        entity.getVillagerBrain().rewardHearts(player, gift.get().getSatisfaction());
        stack.shrink(1);
        stopInteracting();
        return true;
    }
}
