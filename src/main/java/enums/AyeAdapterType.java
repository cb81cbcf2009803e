/*
 * Three constants naming which kind of search an adapter's rows come from.
 */
package enums;

public enum AyeAdapterType {
    SEARCH_FEHREST, SEARCH_MATN, SEARCH_TARJOME
}
