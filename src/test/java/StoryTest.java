/*
 * Opens stage 1 from the menu with two FIRE presses and walks its 21-line story, pressing key 5 on
 * odd steps and FIRE on even ones. At step 11 the story stays up and the stage script is still
 * unloaded after 1.5 s. One more key 5 closes the story, resets the step to 1 and lets the script
 * load.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StoryTest
{
	@Test
	public void stageOneStoryHasElevenStepsThenPlayBegins() throws Exception
	{
		Phone phone = new Phone();
		phone.toMenu();
		phone.key(Phone.FIRE);
		phone.key(Phone.FIRE);
		phone.await("story", 30, () -> phone.is("state", 3) && phone.is("storyShowing", 1));
		assertEquals("story lines of /pop.txt", 21, ((String[]) phone.get("storyLines")).length);
		for (int step = 1; step <= 10; step++)
		{
			assertEquals(step, phone.num("storyStep"));
			phone.key(step % 2 == 0 ? Phone.FIRE : '5');
		}
		assertEquals(11, phone.num("storyStep"));
		assertEquals(1, phone.num("storyShowing"));
		Thread.sleep(1500);
		assertEquals("the stage script waits for the story", 0, phone.num("scriptLoaded"));
		phone.key('5');
		assertEquals(0, phone.num("storyShowing"));
		assertEquals(1, phone.num("storyStep"));
		phone.await("stage script starts", 5, () -> phone.is("scriptLoaded", 1));
	}
}
