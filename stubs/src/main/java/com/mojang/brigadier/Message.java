// Stand-in for Brigadier's Message: text shown to the command user.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
