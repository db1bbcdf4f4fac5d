// Glow under the finger: aPos xy quad corner -1..1, zw texture coordinate; uVPars0 centre xy
// and half size zw on screen, uVPars1 colour.
attribute vec4 aPos;

uniform vec4 uVPars0;
uniform vec4 uVPars1;

varying vec2 vTc;
varying vec4 vColor;

void main()
{
	gl_Position = vec4(uVPars0.xy + aPos.xy * uVPars0.zw, 0.0, 1.0);
	vTc = aPos.zw;
	vColor = uVPars1;
}
