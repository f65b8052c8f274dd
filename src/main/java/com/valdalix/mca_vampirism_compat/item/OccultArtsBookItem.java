/*
 * Makes a written-book item whose pages come from OccultArtsBook.create() and which, when used
 * from the main hand, opens the mission journal through OccultVillageMissionService for a server
 * player. Use from the off hand fails, and only the server side shows a hint in the action bar.
 */
package com.valdalix.mca_vampirism_compat.item;

import com.valdalix.mca_vampirism_compat.book.OccultArtsBook;
import com.valdalix.mca_vampirism_compat.mission.OccultVillageMissionService;

import net.conczin.mca.item.ExtendedWrittenBookItem;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class OccultArtsBookItem extends ExtendedWrittenBookItem {
    private static final String MAIN_HAND_MESSAGE = "message.mca_vamp_compat.occult_arts.main_hand";

    public OccultArtsBookItem(Item.Properties properties) {
        super(properties, OccultArtsBook.create());
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (hand != InteractionHand.MAIN_HAND) {
            // The hint is sent only from the server, so the player does not see it once per side.
            if (!level.isClientSide()) {
                player.displayClientMessage(Component.translatable(MAIN_HAND_MESSAGE), true);
            }
            return InteractionResultHolder.fail(stack);
        }
        // The journal is opened only for server players, so on the client this step is skipped and
        // the call only reports success.
        if (player instanceof ServerPlayer serverPlayer) {
            OccultVillageMissionService.openJournalBook(serverPlayer);
        }
        // sidedSuccess reports SUCCESS on the client and CONSUME on the server.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }
}
