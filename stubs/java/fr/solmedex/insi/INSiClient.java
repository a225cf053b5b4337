/*
 * Stand-in for the INSi module's client, which is not in this repository: an empty bean.
 */
package fr.solmedex.insi;

import org.springframework.stereotype.Component;

@Component
public class INSiClient {
}
