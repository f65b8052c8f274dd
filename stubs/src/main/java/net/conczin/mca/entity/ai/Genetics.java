// Stand-in for MCA's Genetics: a villager's gender and its genes, each a value from 0 to 1.
package net.conczin.mca.entity.ai;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.conczin.mca.entity.ai.relationship.Gender;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;

public class Genetics {
    public record GeneType(String key) {
    }

    public static final GeneType SKIN = new GeneType("gene_skin");
    public static final GeneType FACE = new GeneType("gene_face");
    public static final GeneType MELANIN = new GeneType("gene_melanin");
    public static final GeneType HEMOGLOBIN = new GeneType("gene_hemoglobin");
    public static final GeneType EYE_BRIGHTNESS = new GeneType("gene_eye_brightness");
    private static final List<GeneType> GENES = List.of(SKIN, FACE, MELANIN, HEMOGLOBIN, EYE_BRIGHTNESS);

    private final Map<GeneType, Float> genes = new LinkedHashMap<>();
    private Gender gender = Gender.UNASSIGNED;

    public float getGene(GeneType type) {
        return genes.getOrDefault(type, 0.5F);
    }

    public void setGene(GeneType type, float value) {
        genes.put(type, Math.max(0.0F, Math.min(1.0F, value)));
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public void randomize(RandomSource random) {
        for (GeneType type : GENES) {
            setGene(type, random.nextFloat());
        }
    }

    /** Each gene becomes one parent's value blended towards the other's, with a little noise. */
    public void combine(Genetics mother, Genetics father, RandomSource random) {
        for (GeneType type : GENES) {
            float blend = random.nextFloat();
            float value = mother.getGene(type) * blend + father.getGene(type) * (1.0F - blend);
            setGene(type, value + (random.nextFloat() - 0.5F) * 0.1F);
        }
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        genes.forEach((type, value) -> tag.putFloat(type.key(), value));
        tag.putString("gender", gender.name());
        return tag;
    }

    public void load(CompoundTag tag) {
        for (GeneType type : GENES) {
            if (tag.contains(type.key())) {
                setGene(type, tag.getFloat(type.key()));
            }
        }
        if (tag.contains("gender")) {
            gender = Gender.valueOf(tag.getString("gender"));
        }
    }
}
