/**
 * Assigns the editor.arena message bundle to this package for the editor.
 */
@EditorMessageBundle("editor.arena")
package com.garrotia.projectx.dungeon.arena.config;

import com.garrotia.editor.EditorMessageBundle;
