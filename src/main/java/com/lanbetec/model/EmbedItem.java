/*
 * Adds no members; an embed item is an unchanged ExternalSourceItem.
 */
package com.lanbetec.model;

public class EmbedItem extends ExternalSourceItem{
}
