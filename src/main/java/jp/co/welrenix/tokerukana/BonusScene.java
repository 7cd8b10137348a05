/*
 * Adds an intro to GameScene for state 1: a black cover fades out over fadeSteps frames, then a
 * title slides in and hint sprites blink in, and the hints fade once the main field's move count
 * passes 10. In state 1 the base onReset is held back until the fade ends, and onStop draws these
 * layers over what super.onStop drew. updateState clears the intro counters and both ad flags, and
 * on state 4 pushes the game flow scene.
 */
package jp.co.welrenix.tokerukana;

import jp.co.welrenix.core.Graphics;
import jp.co.welrenix.core.Texture;
import jp.co.welrenix.tokerukana.core.Layout;
import jp.co.welrenix.tokerukana.easing.Easing;

public class BonusScene extends GameScene {
	private static final int frameRate = AppConfig.getInstance().frameRate;
	/**
	 * Twice as long as the others: with a frameRate of 60 the fade takes 120 steps.
	 */
	private static final float fadeSteps = frameRate * 2;
	private static final float slideSteps = frameRate;
	private static final float blinkSteps = frameRate;
	private static final float flashSteps = frameRate;
	
	private int fadeTimer = 0;
	private boolean fadeDone = false;	
	private int slideTimer = 0;
	private boolean slideDone = false;
	private int blinkTimer = 0;
	private int flashTimer = 0;
	private boolean flashDone = false;

	@Override
	public void onReset() {
		if (this.getState() == 1) {
			this.fadeTimer = this.fadeTimer++ == (int) fadeSteps ? (int) fadeSteps : this.fadeTimer;
			
			if (this.fadeTimer == fadeSteps) {
				this.fadeDone = true;
			}

			if (this.fadeDone) {
				this.slideTimer = this.slideTimer++ == (int) slideSteps ? (int) slideSteps : this.slideTimer;
			}
			
			if (slideTimer == slideSteps) {
				this.slideDone = true;
			}
			
			if (slideDone) {
				this.blinkTimer = blinkTimer++ == (int) blinkSteps ? (int) blinkSteps : blinkTimer;
			}
			
			// The flash starts on elapsed time alone, not after the blink.
			if(this.mainField.getMoveCount() > 10){
				// The flag latches and stays set until updateState clears it.
				flashDone = true;
			}
			
			if (flashDone) {
				this.flashTimer = this.flashTimer++ == (int) flashSteps ? (int) flashSteps : this.flashTimer;
			}
			
			// The base game logic only runs once the fade has finished.
			if(this.fadeDone){
				super.onReset();
			}
		} else {
			super.onReset();
		}
	}
	
	@Override
	public void updateState(int newState, int oldState) {
		super.updateState(newState, oldState);
		
		this.fadeTimer = 0;
		this.slideTimer = 0;
		this.blinkTimer = 0;
		this.fadeDone = false;
		this.slideDone = false;
		this.flashTimer = 0;
		this.flashDone = false;
		// Clears the ad flags both on this scene and in saveState.
		this.titleAds = 0;
		this.inGameAds = 0;
		
		GameHub.getInstance().saveState.titleAds = 0;
		GameHub.getInstance().saveState.inGameAds = 0;
		
		if(newState == 4){
			GameHub.getInstance().pushScene(0, GameHub.getInstance().gameFlow, 1);
			GameHub.getInstance().sendConversion(2);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		
		int state = this.getState();
		float centerX = (GameHub.getInstance().getWidth() / 2);
		float offsetY = Layout.getInstance().rowHeight + Layout.getInstance().gridWidth;

		Graphics graphics = Graphics.getInstance();
		Texture img = this.renderer.getImage(this.renderer.getIndex());
		
		if (state == 1) {
				
			// The title fades in with slideTimer and is dimmed by the startDelay-based term.
			graphics.setAlpha(Math.round(255 * (Easing.linear(this.slideTimer / slideSteps) - Easing.linear((this.startDelay - this.counter) / startDelay))));
			graphics.drawSprite(img, centerX - img.getGlyphHeight(35) / 2.0F, 15 + offsetY, 35);
			graphics.setAlpha(255);
	
			graphics.setColor(128, 128, 128, 128);
			
			// The hint sprites appear with blinkTimer and disappear as flashTimer fills.
			graphics.setAlpha(Math.round(255 * (Easing.linear(this.blinkTimer / blinkSteps) - Easing.linear(this.flashTimer / flashSteps))));
			graphics.setTransform(0);
			graphics.drawSprite(img, 60 + centerX, 110 + offsetY, 77);
			graphics.setTransform(3);
			graphics.drawSprite(img, 60 + centerX, 170 + offsetY, 77);
			graphics.setTransform(4);
			graphics.drawSprite(img, centerX - 192, 140 + offsetY, 77);
			graphics.setTransform(5);
			graphics.drawSprite(img, centerX - 70, 140 + offsetY, 77);
						
			graphics.setTransform(0);
			graphics.drawSprite(img, centerX - img.getGlyphHeight(79) / 2.0F, 110 + 135 + offsetY, 79);
			
			graphics.setColor(255, 255, 255);
			graphics.drawSprite(img, centerX - 100 - img.getGlyphHeight(78) / 2.0F - 10.5f, 130 + offsetY, 78);
			graphics.drawSprite(img, centerX + 100, 130 + offsetY, 78);
			
			// The black cover goes from opaque at fadeTimer 0 to clear at fadeSteps.
			graphics.setColor(0, 0, 0, (int) (255 * (1 - this.fadeTimer / fadeSteps)));
			graphics.drawImage(img, 0, 0, GameHub.getInstance().getWidth(), GameHub.getInstance().getHeight(), 50);
			graphics.setColor(255, 255, 255, 255);
		}
	}
}
