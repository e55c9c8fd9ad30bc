/*
 * Declares an empty class with no fields, methods or explicit supertype.
 */
package draritor.avantrade.foundation.web.parametermapping.controller;

public class ParameterMappingTabDeleteComposer{
}
