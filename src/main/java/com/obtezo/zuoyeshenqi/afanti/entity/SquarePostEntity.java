/*
 * Empty class with no fields or methods.
 */
package com.obtezo.zuoyeshenqi.afanti.entity;

public class SquarePostEntity {

}
