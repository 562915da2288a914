/**
 * Sets the editor message bundle for this package's crafting config classes.
 */
@EditorMessageBundle("editor.craft")
package com.garrotia.projectx.craft.config;

import com.garrotia.editor.EditorMessageBundle;
