package com.mojang.brigadier.tree;

public class CommandNode {
}
