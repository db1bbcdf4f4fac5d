// Vapor puffs: per puff, uArray holds (position, age + alpha) and (size, -alpha, sprite
// column, angle), so age = p0.w + p1.y fades the puff in and out. aPos: xy quad corner, zw
// texture coordinate within the sprite; aInd picks the two uArray entries. uVecX/uVecY are
// the camera axes, uPars0 the colour.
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
	vec2 c = vec2(cs * aPos.x - sn * aPos.y, sn * aPos.x + cs * aPos.y) * p1.x;
	vec4 w = vec4(p0.xyz + c.x * uVecX + c.y * uVecY, 1.0);
	gl_Position = vec4(dot(uMatVP[0], w), dot(uMatVP[1], w), dot(uMatVP[2], w), dot(uMatVP[3], w));
	vTc = vec2(p1.z + aPos.z * 0.25, aPos.w);
	float age = p0.w + p1.y;
	vColor = vec4(uPars0.rgb, uPars0.a * clamp(age * 4.0, 0.0, 1.0) * p0.w);
}
