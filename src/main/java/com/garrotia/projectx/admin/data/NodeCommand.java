package com.garrotia.projectx.admin.data;

/**
 * The commands that an administrator may send to a server node: those that the node's command
 * port also answers.
 */
public enum NodeCommand
{
    /**
     * A new constant needs a matching command on the node's command port.
     */
    ECHO, REBOOT, SHUTDOWN;
}
