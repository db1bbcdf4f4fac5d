// Lens flare ghosts: aPos.xy is the ghost quad, aPos.z its place on the line from the light
// (1) through the screen centre (-1). uVPars0: light position xy on screen, size xy;
// uVPars1: faded colour. aNorm holds the ghost colour as bytes (blue, green, red), halved.
attribute vec3 aPos;
attribute vec2 aTc0;
attribute vec4 aNorm;

uniform vec4 uVPars0;
uniform vec4 uVPars1;

varying vec2 vTc;
varying vec3 vColor;

void main()
{
	gl_Position = vec4(uVPars0.xy * aPos.z + aPos.xy * uVPars0.zw, 0.0, 1.0);
	vTc = aTc0;
	vColor = aNorm.zyx * 2.0 * uVPars1.rgb;
}
