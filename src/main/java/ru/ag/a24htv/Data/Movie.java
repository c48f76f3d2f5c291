/*
 * Empty class with no fields or methods; it holds no data.
 */
package ru.ag.a24htv.Data;

public class Movie {
}
