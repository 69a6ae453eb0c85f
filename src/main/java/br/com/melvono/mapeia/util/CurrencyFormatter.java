/*
 * Keeps an amount field showing a two-decimal number as the user types, and formats toll prices
 * with the locale's currency symbol. As a TextWatcher, it keeps only the digits after each change
 * and rewrites the whole text. The constructor sets the static formatter that formatValue uses, so
 * an instance must exist before formatValue is called.
 */
package br.com.melvono.mapeia.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

import java.text.NumberFormat;

public class CurrencyFormatter implements TextWatcher {
	
	private Context mContext;
	boolean callByUser = true;
	
	/**
	 * Shared by all instances; each constructor replaces it with one for its context's locale.
	 */
	private static NumberFormat formatter;

	public CurrencyFormatter(Context ctx) {
		mContext = ctx;
		formatter = NumberFormat.getNumberInstance(mContext.getResources().getConfiguration().locale);
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		
		if (callByUser) {
			
			String numeros = s.toString().replaceAll("\\D", "");
			String saida;

			// No digit shows 0.00.
			if (numeros.length() < 1) {
				saida = formatValue(0.0);
			} else {
				// Treat the last two digits as cents; the leading 0 lets a single digit be one cent
				StringBuilder sb = new StringBuilder("0" + numeros);
				sb.insert(sb.length() - 2, ".");
				saida = formatValue(Double.parseDouble(sb.toString()));
			}
			
			// Avoid reacting to our own change of the text
			callByUser = false;
			
			// Replacing the Editable calls this watcher again, and the flag turns that call into a
			// no-op.
			s.replace(0, s.length(), saida);
			
			callByUser = true;
			
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) { }

	public static String formatValue(Double valor) {
		// Grouping is off, so 1234.5 gives "1234.50" rather than "1,234.50" in an English locale.
		formatter.setMinimumFractionDigits(2);
		formatter.setGroupingUsed(false);
		return formatter.format(valor);
	}
	
	public static String formatCurrencyValue(Context ctx, double valor) {
		NumberFormat formatter = NumberFormat.getNumberInstance(ctx.getResources().getConfiguration().locale);
		formatter.setMinimumFractionDigits(2);
		formatter.setMaximumFractionDigits(2);
		// Uses a fresh formatter for ctx's locale with exactly two decimals, prefixed by the
		// symbol of that locale's currency and a space.
		return formatter.getCurrency().getSymbol() + " " + formatter.format(valor);
	}
}
