/**
 * Sets the editor message bundle for this package's configuration classes.
 */
@EditorMessageBundle("editor.shop")
package com.garrotia.projectx.shop.config;

import com.garrotia.editor.EditorMessageBundle;
