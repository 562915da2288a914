/*
 * Three kinds of item description content: text, HTML or image.
 */
package com.garrotia.projectx.partner.data;

public enum ItemDescriptionType
{
    TEXT,

    HTML,

    IMAGE
}
