/*
 * Declares a package-private interface that has no members.
 */
package com.j.jingle;

interface Feature {
}
