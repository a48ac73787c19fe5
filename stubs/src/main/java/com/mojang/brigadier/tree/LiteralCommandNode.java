// Stand-in of Brigadier (not served here): a registered literal node, only passed around.
package com.mojang.brigadier.tree;

public class LiteralCommandNode<S> {
}
