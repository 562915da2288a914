// Stand-in for the persistence library's key generation kinds, written from this project's records.
package com.samskivert.depot.annotation;

public enum GenerationType
{
    IDENTITY
}
