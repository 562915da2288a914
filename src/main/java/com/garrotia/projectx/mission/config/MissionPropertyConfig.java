package com.garrotia.projectx.mission.config;

import com.garrotia.config.ManagedConfig;
import com.garrotia.editor.c_2;
import com.garrotia.editor.e;

/**
 * Defines mission properties that are subject to change, such as rewards, that are to be associated
 * with a certain mission config. A mission config may contain a reference to one of these configs;
 * if none exists, the parameter-less default is used.
 */
@e(MissionPropertyConfig.class)
public class MissionPropertyConfig extends ManagedConfig
{
    /**
     * Charged only by missions whose requirement is a Gate, including GateConversation; other
     * missions report 0.
     */
    @c_2(ja=0, iS="c")
    public int crownCost;

    @c_2(ja=0, iS="p")
    public int prestigeLow;

    @c_2(ja=0, iS="p")
    public int prestigeAvg;

    @c_2(ja=0, iS="p2")
    public int prestigeHigh;

    @c_2(ja=0, iS="p2")
    public int prestigeMax;
}
