// Stand-in for Easy Villagers' cycle-trades message: sent by the client's cycle button, the server rerolls the open merchant's offers.
package de.maxhenkel.easyvillagers.net;

import de.maxhenkel.easyvillagers.gui.CycleTradesButton;

import java.lang.reflect.Field;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.inventory.MerchantMenu;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class MessageCycleTrades implements CustomPacketPayload {
    public static final Type<MessageCycleTrades> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("easy_villagers", "cycle_trades"));
    public static final StreamCodec<RegistryFriendlyByteBuf, MessageCycleTrades> CODEC =
            StreamCodec.of((buf, message) -> { }, buf -> new MessageCycleTrades());

    @Override
    public Type<MessageCycleTrades> type() {
        return TYPE;
    }

    public void executeServerSide(IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player) || !(player.containerMenu instanceof MerchantMenu menu)
                || !CycleTradesButton.canCycle(menu) || !(trader(menu) instanceof Villager villager)) {
            return;
        }
        villager.setOffers(null);
        player.sendMerchantOffers(menu.containerId, villager.getOffers(), villager.getVillagerData().getLevel(),
                villager.getVillagerXp(), villager.showProgressBar(), villager.canRestock());
    }

    // Easy Villagers widens MerchantMenu.trader with an access transformer; reflection does the same here.
    private static Object trader(MerchantMenu menu) {
        try {
            Field trader = MerchantMenu.class.getDeclaredField("trader");
            trader.setAccessible(true);
            return trader.get(menu);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
