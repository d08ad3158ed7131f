/*
 * A label with its display text, both plain strings, with no behaviour.
 */
package com.wellaren.model;

public class StatisticRow
{
    public String label;
    public String value;
}
