/*
 * Payload of the "player" property-change event: a player name and whether that player is now
 * online.
 */
package dranebex.mc.console.client.connection;

public class PlayerChance {
	private final String player;
	private final boolean state;

	public PlayerChance(String player, boolean state) {
		this.player = player;
		this.state = state;
	}

	public String getPlayer() {
		return player;
	}

	public boolean getOnline() {
		return state;
	}
}
