// Stand-in for MCA's GiftType: an item a villager likes as a gift and how many hearts it is worth.
package net.conczin.mca.entity.interaction.gifts;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class GiftType {
    private static final List<GiftType> REGISTRY = new ArrayList<>();

    static {
        // A few of MCA's stock gifts.
        register(new GiftType(Items.EMERALD, 12, ResourceLocation.fromNamespaceAndPath("mca", "gift/emerald")));
        register(new GiftType(Items.GOLDEN_APPLE, 10, ResourceLocation.fromNamespaceAndPath("mca", "gift/golden_apple")));
        register(new GiftType(Items.BREAD, 3, ResourceLocation.fromNamespaceAndPath("mca", "gift/bread")));
    }

    private final Item item;
    private final int satisfaction;
    private final ResourceLocation id;

    public GiftType(Item item, int satisfaction, ResourceLocation id) {
        this.item = item;
        this.satisfaction = satisfaction;
        this.id = id;
    }

    public static void register(GiftType type) {
        REGISTRY.add(type);
    }

    /** The registered gift type for this item that pleases the villager most. */
    public static Optional<GiftType> bestMatching(VillagerEntityMCA villager, ItemStack stack, ServerPlayer player) {
        return REGISTRY.stream()
                .filter(type -> !stack.isEmpty() && stack.is(type.item))
                .max(Comparator.comparingInt(GiftType::getSatisfaction));
    }

    public int getSatisfaction() {
        return satisfaction;
    }

    public ResourceLocation getId() {
        return id;
    }
}
