// Stand-in for the engine's EditorTypes, written from this project's callers.
package com.garrotia.editor;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface EditorTypes
{
    Class<?>[] value () default {};
}
