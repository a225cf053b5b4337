/*
 * Stand-in for the DMP module's client, which is not in this repository: an empty bean.
 */
package fr.solmedex.dmp;

import org.springframework.stereotype.Component;

@Component
public class DMPCClient {
}
