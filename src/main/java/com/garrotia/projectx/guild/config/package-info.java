/**
 * Tells the editor to look up this package's labels in the editor.guild bundle.
 */
@EditorMessageBundle("editor.guild")
package com.garrotia.projectx.guild.config;

import com.garrotia.editor.EditorMessageBundle;
