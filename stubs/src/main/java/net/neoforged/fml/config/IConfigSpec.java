// Stand-in for FML's IConfigSpec: a config layout that checks, corrects and accepts loaded config data.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;

public interface IConfigSpec {
    boolean isCorrect(CommentedConfig config);

    void correct(CommentedConfig config);

    void acceptConfig(CommentedConfig config);
}
