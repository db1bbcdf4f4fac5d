// Music notes: per note, uArray holds (position, glow) and (width, height, sprite column,
// angle). aPos: xy quad corner, zw texture coordinate within the sprite; aInd picks the two
// uArray entries. uVecX/uVecY are the camera axes, uPars0 the colour.
attribute vec4 aPos;
attribute vec2 aInd;

uniform vec4 uMatVP[4];
uniform vec3 uVecX;
uniform vec3 uVecY;
uniform vec4 uPars0;
uniform vec4 uArray[120];

varying vec2 vTc;
varying vec4 vColor;

void main()
{
	vec4 p0 = uArray[int(aInd.x)];
	vec4 p1 = uArray[int(aInd.y)];
	float cs = cos(p1.w);
	float sn = sin(p1.w);
	vec2 c = aPos.xy * p1.xy;
	c = vec2(cs * c.x - sn * c.y, sn * c.x + cs * c.y);
	vec4 w = vec4(p0.xyz + c.x * uVecX + c.y * uVecY, 1.0);
	gl_Position = vec4(dot(uMatVP[0], w), dot(uMatVP[1], w), dot(uMatVP[2], w), dot(uMatVP[3], w));
	vTc = vec2(p1.z + aPos.z * 0.25, aPos.w);
	vColor = vec4(uPars0.rgb, uPars0.a * p0.w);
}
