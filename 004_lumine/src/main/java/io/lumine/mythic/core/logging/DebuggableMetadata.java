/*
 * Declares an empty class with no fields or methods.
 */
package io.lumine.mythic.core.logging;

public class DebuggableMetadata {

}
