package com.garrotia.projectx.admin.data;

import com.garrotia.admin.data.ConfigObject;

/**
 * Configuration for player vs. player rules.
 */
public class PvpConfigObject extends ConfigObject
{
}
