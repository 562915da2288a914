package com.garrotia.projectx.partner.data;

/**
 * Kinds of content an item description can hold.
 */
public enum ItemDescription$Type
{
    TEXT,

    HTML,

    IMAGE
}
