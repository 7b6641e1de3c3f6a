/**
 * Gives each subclass the shared Game singleton through its game field.
 */
public class GameContext {

	public Game game;

	public GameContext() {
		this.game = Game.getInstance();
	}
	
}
