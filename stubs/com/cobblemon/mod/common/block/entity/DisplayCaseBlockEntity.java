// Stand-in for Cobblemon's DisplayCaseBlockEntity: the display case's stored item (a mixin target here).
package com.cobblemon.mod.common.block.entity;

public class DisplayCaseBlockEntity {
}
