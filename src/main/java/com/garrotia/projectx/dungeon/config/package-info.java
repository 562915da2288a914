/**
 * Names the editor message bundle for the editable config classes in this package.
 */
@EditorMessageBundle("editor.dungeon")
package com.garrotia.projectx.dungeon.config;

import com.garrotia.editor.EditorMessageBundle;
