///////////////////////////////////////////////
//	スコア表示のスレッド
///////////////////////////////////////////////

class ScoreCounter extends Thread	// スコア表示
{

	/**
	 * Next value to display. It rises by one every 50 ms until it passes parent.score.
	 */
	int start_s=0;
	LonelyPoker parent;

	ScoreCounter(LonelyPoker p)
	{
		parent = p;
	}

	public void run()
	{
		while(true)
		{
			// While the score is zero, nothing is shown.
			if(parent.score != 0){
				if(start_s <= parent.score)
				{
					parent.show_score(start_s);
					start_s++;
				}
			}

			try
			{
			Thread.sleep(50);
			}catch(InterruptedException esl){}
		}
	}
}
