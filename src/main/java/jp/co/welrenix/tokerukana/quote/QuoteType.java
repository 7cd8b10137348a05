/*
 * Card kinds; QuoteCard.setType picks one by ordinal, which also keys the badge text.
 */
package jp.co.welrenix.tokerukana.quote;

public enum QuoteType {
    _nQuoteNone,
    _nQuote1,
    _nQuote2,
    _nQuote3,
    _nQuote4,
    _nQuote5,
    _nQuoteDefault,
    _numQuotes,
}
