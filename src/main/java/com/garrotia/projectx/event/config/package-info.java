/**
 * Applies the editor annotation d with the value editor.event to this package.
 */
@d("editor.event")
package com.garrotia.projectx.event.config;

import com.garrotia.editor.d;
