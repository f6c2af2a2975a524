package com.fs.starfarer.ui.list;

/**
 * The list items' name for ui.components.ListItemBase.
 */
public class ListItemBase extends com.fs.starfarer.ui.components.ListItemBase {
}
