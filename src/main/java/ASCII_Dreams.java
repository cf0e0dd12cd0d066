/*
 * Plays a timed demo in which each draw() call reads the milliseconds since start and runs every
 * time window that contains it: a title sequence, an ASCII plasma grid recomputed each frame, that
 * plasma frozen into particles that drift toward wandering attractors, playback of text-file
 * frames, and letters of one frame scattered and pushed outward, until exit at 84000 ms. setup()
 * must run first, because it fills the grid, loads the frames, extracts particles and starts the
 * song. plazm is written by compute_plazm and read by draw and plazm_to_particles, while
 * plasmaparticles is built once and then moved in place by later windows.
 */
import ddf.minim.AudioPlayer;
import ddf.minim.Minim;

import moonlander.library.Moonlander;

import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PVector;

public class ASCII_Dreams extends PApplet {
	PVector location;
	PVector velocity;

	// This is the song that's going to play while this demo happens
	Minim minim;
	AudioPlayer song;
	Moonlander moonlander;
	
	int SONG_SKIP_MILLISECONDS = 0; 
	
	// Something to store a matrix of letters
	char [] [] plazm;
	/**
	 * compute_plazm picks an index 0 to 3 from the normalized plasma value, so higher values get
	 * later marks.
	 */
	char plazm_mapping[] = {'.', '*', '#','O'};
	
	// Size of our plasma matrix
	int num = 70;
	int num2 = 50;
	
	// A single frame of ASCII
	class AsciiFrame {
		AsciiFrame(String filename) {
			// loadStrings gives one String per text line, so each entry is one row of the picture.
			lines = loadStrings(filename);
		}
		
		
		String lines[];
		
		public void draw(int colour) {
			fill(colour);
			// Font and size are set on every call, so a frame always renders in 12-point Courier
			// New whatever textSize an earlier window left.
			PFont font = createFont("Courier New", 12);
			textFont(font, 12);
			for (int i = 0; i < lines.length; i++) {				
				// Rows are placed 6 units apart inside a 2000 by 2000 text box.
				text(lines[i], 0, i * 6, 2000, 2000);
			}	
			
		}
		
		public AsciiParticle [] extractLetters() {
			// A first pass counts the non-blank characters so the array is sized exactly, and a
			// second pass fills it in the same order, so counter ends equal to that count.
			int montako_kirjainta = 0;
			for (int y = 0; y < lines.length; y++) {				
				for (int x = 0; x < lines[y].length(); x++) {	
					if (lines[y].charAt(x) != ' ' && lines[y].charAt(x) != '\n') {
						montako_kirjainta++;
					}
				}
			}
			
			AsciiParticle hiukkaset [] = new AsciiParticle[montako_kirjainta];
			
			int counter = 0;
			for (int y = 0; y < lines.length; y++) {				
				for (int x = 0; x < lines[y].length(); x++) {	
					if (lines[y].charAt(x) != ' ' && lines[y].charAt(x) != '\n') {
						hiukkaset[counter] = new AsciiParticle(
								lines[y].charAt(x), (int)(x * 7.25f), (int)(y * 6.25f));
						counter++;
					}
				}
			}
			
			return hiukkaset;			
		}
	}
	
	// A single sequence of animation frames
	AsciiFrame framet[];
	
	// A single particle
	class AsciiParticle {
		PVector position;
		char mark;
		
		AsciiParticle(char letter, int x, int y) {
			mark = letter;
			// This vector is the particle's only state, and draw moves it in place every frame.
			position = new PVector(x, y);
		}
		
		public void draw(int colour) {
			fill(colour);
			text(mark, position.x, position.y);
		}
	};
	
	// Single frame of particle animation
	AsciiParticle particles[];
	
	// Plasma particles
	AsciiParticle plasmaparticles[];
	
	// Attractor points that pull nearby plasma particles together
	PVector tiivistin[];
	
	// Calculate one step of "plasma" plane
	public void compute_plazm (float t) {
		for (int i = 0; i < num; i++) {
			for (int j = 0; j < num2; j++) {
				float v = 0.0f;
			    // The three terms lie in [-1,1], [-2,2] and [-1,1], so |v| ≤ 4; dividing by 4.5
			    // and mapping with (1+v)/2 gives about [0.056, 0.944], so v*4 stays in [0.22,
			    // 3.78] and the index is always 0 to 3.
			    v = sin(i / 3.0f + j / 3.0f) * cos(1 * j) + 
			    2.0f * sin(1.0f - i / 5.0f - t) * cos(j / 4.0f  + t - 0.2f)
			    + sin (j / 8.0f - t / 3.0f);
			    v /= 4.5f;		
			    v = (1.0F + v) / 2.0F;
			    plazm[i][j] = plazm_mapping[(int) (v * 4)];
			}
		}
	}
	
	public void setup() { 
		background(255);
		location = new PVector(100, 100);
		velocity = new PVector(2.5f, 5);
		// Blanks mean the grid draws as empty until compute_plazm first runs.
		plazm = new char[num][num2];		
		for (int i = 0; i < num; i++) {
			for (int j = 0; j < num2; j++) {
				 plazm[i][j] = ' ';
			}
		}
		// Only entries 0 to 21 are loaded, and draw indexes them modulo 22 so it stays within
		// those.
		framet = new AsciiFrame[32];
		framet[0] = new AsciiFrame("1.txt");
		framet[1] = new AsciiFrame("2.txt");
		framet[2] = new AsciiFrame("3.txt");
		framet[3] = new AsciiFrame("4.txt");
		framet[4] = new AsciiFrame("5.txt");
		framet[5] = new AsciiFrame("6.txt");
		framet[6] = new AsciiFrame("7.txt");
		framet[7] = new AsciiFrame("8.txt");
		framet[8] = new AsciiFrame("9.txt");
		framet[9] = new AsciiFrame("10.txt");
		framet[10] = new AsciiFrame("11.txt");
		framet[11] = new AsciiFrame("12.txt");
		framet[12] = new AsciiFrame("13.txt");
		framet[13] = new AsciiFrame("14.txt");
		framet[14] = new AsciiFrame("15.txt");
		framet[15] = new AsciiFrame("16.txt");
		framet[16] = new AsciiFrame("17.txt");
		framet[17] = new AsciiFrame("18.txt");
		framet[18] = new AsciiFrame("19.txt");
		framet[19] = new AsciiFrame("20.txt");
		framet[20] = new AsciiFrame("21.txt");
		framet[21] = new AsciiFrame("22.txt");
		// Frame 18 is also drawn statically just before these particles take over.
		particles = framet[18].extractLetters();
		// null marks that the plasma particles are not built yet; plazm_to_particles tests for it.
		plasmaparticles = null;
		
		// Nine attractor points start here and random-walk during the 32000 to 45000 ms window.
		tiivistin = new PVector[9];
		tiivistin[0] = new PVector(100, 500);
		tiivistin[1] = new PVector(200, 200);
		tiivistin[2] = new PVector(600, 300);
		tiivistin[3] = new PVector(800, 400);
		tiivistin[4] = new PVector(700, 50);
		tiivistin[5] = new PVector(900, 20);
		tiivistin[6] = new PVector(900, 450);
		tiivistin[7] = new PVector(500, 450);
		tiivistin[8] = new PVector(200, 450);
		
		
		minim = new Minim(this);	
		// loadFile will look in all the same places as loadImage does.
		song = minim.loadFile("testi_18.mp3", 1024);		
		// Timing in draw uses millis() from sketch start, not the song position.
		song.play();	
	}
	
	public void plazm_to_particles() {		
		// Builds only once, so later calls keep the same particles and their motion accumulates;
		// the letters snapshot whatever plazm held at the first call.
		if (plasmaparticles != null) {
			return;
		}
		
		int counter = 0;		
		plasmaparticles = new AsciiParticle[num * num2];
		for (int i = 0; i < num; i++) {
			for (int j = 0; j < num2; j++) {
				// Uses the same spacing as the plasma text, so the switch from grid to particles
				// shows no jump.
				plasmaparticles[counter] = new AsciiParticle(plazm[i][j], i * 16 + 7, j * 16 + 7);
				counter++;
			}
		}
	}
	
	 public void draw() {
		 pushMatrix();
		 // Scaling by 1.939 and 2.0 maps a design space of about 990 by 540 onto the 1920 by 1080
		 // window; popMatrix at the end undoes it.
		 scale(1.939f, 2.0f);
		 // Windows use strict bounds and some overlap, so several can paint in one frame in this
		 // order, and a frame exactly on a bound such as 10000 matches fewer windows.
		 int time = millis();
		 
		 // Group name bouncing over a fading background
		 if (time > 0 && time < 10000) {
			 noStroke();
			 // A white rectangle at alpha 10 fades earlier frames slowly, leaving trails.
			 fill(255, 10f);
			 rect(0, 0, width, height);
			 String s;
			 s = "Team KC" ;
			 fill(0);
			 textSize(32);
			 // time is in milliseconds, used as radians, so sin(time) jumps between frames and the
			 // text jitters between y = -500 and 500.
			 text(s, 100, 500 * sin(time), 1000, 1000);
		 }
		 
		 // "Presents" -text
		 if (time > 2000 && time < 3000) {
			 noStroke();
			 fill(255, 10f);
			 rect(0, 0, width, height);
			 fill(0);
			 // Size grows with time; at 2500 ms it is 4 * 2500 * 0.01 = 100.
			 textSize(parseInt(4 * time * .01f));
			
			 text("Presents", 450, 300 + time *.001f);
		 }
		 
		 if (time > 3000 && time < 3020) {
			 noStroke();
			 fill(255);
			 rect(150, 0, width, height);
		 }
		 
		 // "ASCII Dreams" -text
		 if (time > 3020 && time < 10000) {
			 noStroke();
			 fill(255, 10f);
			 rect(0, 0, width, height);
			 fill(0);
			 textSize(0);
			 textLeading(10f);
			 textSize(parseInt(2 * time * .01f));
			 // y = 300 / (0.001 * (time - 3020)) shrinks over time: 600 at 3520 ms, about 43 at
			 // 10000 ms, so the title rises from below; the lower bound keeps the divisor
			 // positive.
			 text("ASCII Dreams", 300, 300 / (0.001f * (time - 3020)));
		 }
		
		 if (time > 9500 && time < 10000) {
			 // sin(time) changes sign and size from frame to frame, so the grey level flickers.
			 fill(100 / sin(time));
			 noStroke();
			 fill(100 / sin(time), 80f);
			 rect(0, 0, width, height);
			 fill(100 * sin(time), 80f);
		 }
		 
		 // Plasma on a white background
		 if (time > 10000 && time < 15000) {
				noStroke();
				fill(255);
				rect(0, 0, width, height);
				fill(0);
				textSize(15);
				// t in seconds drives the moving terms of the plasma.
				compute_plazm(millis() / 1000.0f);
				for (int i = 0; i < num; i++) {
					for (int j = 0; j < num2; j++) {
						text(plazm[i][j], i * 16 + 7, j * 16 + 7);
					}
				}
		 }	
		 
		 if (time > 15000 && time < 17000) {
				fill(100 / sin(time));
				noStroke();
				fill(100 / sin(time));
				rect(0, 0, width, height);
				fill(100 * sin(time));
				textSize(15);
				compute_plazm(millis() / 1000.0f);
				for (int i = 0; i < num; i++) {
					for (int j = 0; j < num2; j++) {
						text(plazm[i][j], i * 16 + 7, j * 16 + 7);
					}
				}
		 }
		 
		 if (time > 17000 && time < 30000) {
				noStroke();
				fill(0);
				rect(0, 0, width, height);
				fill(255);
				textSize(15);
				compute_plazm(millis() / 1000.0f);
				for (int i = 0; i < num; i++) {
					for (int j = 0; j < num2; j++) {
						text(plazm[i][j], i * 16 + 7, j * 16 + 7);
					}
				}
		 }
		 
		 if (time > 30000 && time < 32000) {
				fill(100 / sin(time));
				noStroke();
				fill(100 / sin(time));
				rect(0, 0, width, height);
				fill(100 * sin(time));
				textSize(15);
				compute_plazm(millis() / 1000.0f);
				for (int i = 0; i < num; i++) {
					for (int j = 0; j < num2; j++) {
						text(plazm[i][j], i * 16 + 7, j * 16 + 7);
					}
				}
		 }
		 
		 if (time > 32000 && time < 45000) {
			 plazm_to_particles();
			 fill(255, 40f);
			 rect(0, 0, width, height);
			 for (int i = 0; i < plasmaparticles.length; i++) {
				 plasmaparticles[i].draw(0);
				 for (int j = 0; j < tiivistin.length; j++) {
					 PVector q = PVector.sub(tiivistin[j], plasmaparticles[i].position);
					 // magSq < 2500 means within 50 units; each attractor that close pulls the
					 // particle 1 unit per frame, plus ±0.2 jitter.
					 if (q.magSq() < 2500) {
						 q.normalize();
						 plasmaparticles[i].position.add(q);						 
					 }
				 }
				 plasmaparticles[i].position.x += random(-0.2f, 0.2f);
				 plasmaparticles[i].position.y += random(-0.2f, 0.2f);
			 }
			 
			 PVector tc = new PVector(0, 0);
			 for (int j = 0; j < tiivistin.length; j++) {
				 // Attractors random-walk by up to ±7 in x and ±5 in y, then each is pulled 0.7
				 // units toward their mean so the group does not spread apart.
				 tiivistin[j].x += random(-7, 7);
				 tiivistin[j].y += random(-5, 5);
				 tc.add(tiivistin[j]);
			 }
			 tc.mult(1.0f / tiivistin.length);
			 for (int j = 0; j < tiivistin.length; j++) {
				 PVector q = PVector.sub(tc, tiivistin[j]);
				 q.normalize();
				 q.mult(0.7f);
				 tiivistin[j].add(q);
			 }
		 }
		 
		 if (time > 45000 && time < 48000) {
			 PVector middle = new PVector(495, 270);
			 
			 fill(255, 40f);
			 rect(0, 0, width, height);
			 
			 // Needs plasmaparticles already built by the 32000 to 45000 window.
			 for (int i = 0; i < plasmaparticles.length; i++) {
				 plasmaparticles[i].draw(0);
				 
				 // Each particle moves 2.5 units per frame toward (495, 270), the centre of the
				 // scaled design space.
				 PVector q = PVector.sub(middle, plasmaparticles[i].position);
				 q.normalize();
				 q.mult(2.5f);
				 plasmaparticles[i].position.add(q);						 
				 
				 plasmaparticles[i].position.x += random(-0.2f, 0.2f);
				 plasmaparticles[i].position.y += random(-0.2f, 0.2f);
			 }			 
		 }
		 
		 if (time > 48000 && time < 50000) {
			 PVector middle = new PVector(495, 270);
			 
			 fill(255, 40f);
			 rect(0, 0, width, height);
			 
			 for (int i = 0; i < plasmaparticles.length; i++) {
				 plasmaparticles[i].draw(0);
				 
				 // The reversed subtraction points away from the centre, so the particles spread
				 // out at 1.8 units per frame.
				 PVector q = PVector.sub(plasmaparticles[i].position, middle);
				 q.normalize();
				 q.mult(1.8f);
				 plasmaparticles[i].position.add(q);						 
				 
				 plasmaparticles[i].position.x += random(-0.2f, 0.2f);
				 plasmaparticles[i].position.y += random(-0.2f, 0.2f);
			 }			 
		 }
		 
		 if (time > 50000 && time < 52000) {
			 fill(100 / sin(time));
			 noStroke();
			 fill(100 / sin(time));
			 rect(0, 0, width, height);
			 fill(100 * sin(time));
			 PVector middle = new PVector(495, 270);
			 
			
			 
			 for (int i = 0; i < plasmaparticles.length; i++) {
				 plasmaparticles[i].draw(0);
				 
				 PVector q = PVector.sub(plasmaparticles[i].position, middle);
				 q.normalize();
				 q.mult(1.8f);
				 plasmaparticles[i].position.add(q);						 
				 
				 plasmaparticles[i].position.x += random(-0.2f, 0.2f);
				 plasmaparticles[i].position.y += random(-0.2f, 0.2f);
			 }
			 
			 framet[0].draw(255);
			 
		 }
		 
		 if (time > 52000 && time < 60000) {
			 // The frame advances every 200 ms; at 53000 ms the index is (1000 / 200) % 22 = 5,
			 // and it loops after 22 frames.
			 framet[((time - 52000) / 200) % 22].draw(255);
			 noStroke();
			 fill(0, 80f);
			 rect(0, 0, width, height);
		 }
		  
		 if (time > 60000 && time < 62000) {
			 fill(100 / sin(time));
			 noStroke();
			 fill(100 / sin(time));
			 rect(0, 0, width, height);
			 fill(100 * sin(time));			
		 }
		 
		 if (time > 62000 && time < 70035) {
			 // The same cycling in black text under a translucent white overlay.
			 framet[((time - 62000) / 200) % 22].draw(0);
			 noStroke();
			 fill(255, 80f);
			 rect(0, 0, width, height);
		 }
		 
		 if (time > 70035 && time < 71000) {
			 framet[18].draw(0);
			 fill(255, 80f);
		 }
		 if (time > 71000 && time < 80000) {
			 noStroke();
			 fill(255, 40f);
			 rect(0, 0, width, height);
			 for (int i = 0; i < particles.length; i++) {
				 particles[i].draw(0);
				 // Each letter jitters by up to ±1 unit per frame.
				 particles[i].position.x += random(-1, 1);
				 particles[i].position.y += random(-1, 1);
			 }	
		 }
		 if (time > 80000 && time < 87000) {
			 fill(255, 40f);
			 rect(0, 0, width, height);
			 for (int i = 0; i < particles.length; i++) {
				 particles[i].draw(0);
				 // Multiplying pushes letters away from the origin faster the farther out they
				 // are; after 60 frames x has grown about 3.28 times.
				 particles[i].position.x *= 1.02f;
				 particles[i].position.y *= 1.01f;
			 }	
			 
		 }
		 
		 // Exit at 84000 ms ends the sketch partway through the 80000 to 87000 window.
		 if (time > 84000) {
			 exit();
		 }
		 popMatrix();		 
	 }
	 
	   /**
	  * void settings() should only ever contain size() and possibly smooth() and noSmooth().
	  */
	    public void settings() {
	        // Processing reads the window size from settings(), not from setup().
	        size(1920, 1080);
	        smooth(); // for anti-aliasing.
	    }

		public static void main (String [] passedArgs) {
			    // --present runs the sketch in presentation mode with the given window and
			    // stop-button colours, and the last entry names the sketch class; any command-line
			    // arguments are appended after these.
			    String[] appletArgs = new String[] {"--present", "--window-color=#666666", "--stop-color=#cccccc", "ASCII_Dreams"};
			    if (passedArgs != null) {
			      PApplet.main(concat(appletArgs, passedArgs));
			    } else {
			      PApplet.main(appletArgs);
			    }
		    }
}
