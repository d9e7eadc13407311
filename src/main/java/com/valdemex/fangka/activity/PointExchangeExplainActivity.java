/*
 * Declares an empty class with no members, superclass or behaviour.
 */
package com.valdemex.fangka.activity;

public class PointExchangeExplainActivity{
}
