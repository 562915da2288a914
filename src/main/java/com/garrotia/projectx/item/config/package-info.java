/**
 * Applies the package annotation with the value editor.item to the item config package.
 */
@d("editor.item")
package com.garrotia.projectx.item.config;

import com.garrotia.editor.d;
