// Stand-in for the engine's EditorFlag, written from this project's callers.
package com.garrotia.editor;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface EditorFlag
{
}
