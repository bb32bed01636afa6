/*
 * Lists the three views a subscription event can be reported from; each is sent by its name.
 */
package belraro.analytics;

public enum PaywallSource
{
	DIALOG,
	PREMIUM,
	BUY
}
