/*
 * Checks that starting the phone reaches the main menu with the first entry selected, on a 240×320
 * canvas.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest
{
	@Test
	public void loadingScreenLeadsToTheMainMenu() throws Exception
	{
		Phone phone = new Phone();
		phone.toMenu();
		assertEquals(0, phone.num("menuIndex"));
		assertEquals(240, phone.canvas.getWidth());
		assertEquals(320, phone.canvas.getHeight());
	}
}
