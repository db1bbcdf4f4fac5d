// Easel picture: node space moved by uMatW; uVPars0.xy scrolls the texture, uVPars1 tints it.
attribute vec3 aPos;
attribute vec2 aTc0;

uniform vec4 uMatVP[4];
uniform vec4 uMatW[3];
uniform vec3 uPosCamW;
uniform vec4 uVPars0;
uniform vec4 uVPars1;

varying vec2 vTc;
varying vec4 vTint;

void main()
{
	vec4 p = vec4(aPos, 1.0);
	p = vec4(dot(uMatW[0], p), dot(uMatW[1], p), dot(uMatW[2], p), 1.0);
	gl_Position = vec4(dot(uMatVP[0], p), dot(uMatVP[1], p), dot(uMatVP[2], p), dot(uMatVP[3], p));
	vTc = aTc0 + uVPars0.xy;
	vTint = uVPars1;
}
